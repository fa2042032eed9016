/*
 * Tests the analog controls of demo device 0 by writing with BufferedAoCtrl and reading back with
 * InstantAiCtrl. In the readings, AI channels alternate between the values on AO 0 and AO 1. Each
 * test first resets or reopens the device through Demo, so settings left by another test do not
 * leak in. Buffered output is checked in one-shot and streaming runs, together with its events.
 * The tests also check raw-to-volt scaling, channel settings that persist across controls, and the
 * cold-junction settings.
 */
package Automation.BDaq;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AnalogTest {
	/**
	 * The volts expected on AO 0 and AO 1, and so on the even and odd AI channels.
	 */
	private static final double[] Expected = { 3.0, -2.5 };

	private static double Read(InstantAiCtrl ai, int ch) {
		DoubleByRef value = new DoubleByRef(0);
		assertEquals(ErrorCode.Success, ai.Read(ch, value));
		return value.value;
	}

	/**
	 * Resets device 0 and scans AO 0 and 1, with the given samples per channel and the given
	 * section size (interval count).
	 */
	private static BufferedAoCtrl Ao(int samples, int section) throws Exception {
		BufferedAoCtrl ao = Demo.Reset(new BufferedAoCtrl(), 0);
		ao.getScanChannel().setStart(0);
		ao.getScanChannel().setCount(2);
		ao.getScanChannel().setSamples(samples);
		ao.getScanChannel().setIntervalCount(section);
		return ao;
	}

	@Test
	public void aoChannelSettings() throws Exception {
		final BufferedAoCtrl ao = Ao(1, 1);
		final AnalogChannel[] channels = ao.getChannels();
		assertEquals(2, channels.length);
		for (AnalogChannel channel : channels)
			assertEquals(ValueRange.V_Neg10To10, channel.getValueRange());
		// The write goes to the device, so a second control opened afterwards reads the new range.
		channels[1].setValueRange(ValueRange.V_0To10);
		BufferedAoCtrl other = Demo.Open(new BufferedAoCtrl(), 0, AccessMode.ModeWrite);
		assertEquals(ValueRange.V_0To10, other.getChannels()[1].getValueRange());
		other.Cleanup();
		Demo.Throws(ErrorCode.ErrorPropValueNotSpted, () -> channels[0].setValueRange(ValueRange.V_Neg5To5));

		// 12 is above the allowed reference, so the value is clamped and reads back as 10.
		ao.setExtRefValueForBipolar(12);
		assertEquals(10, ao.getExtRefValueForBipolar(), 0);
		ao.setExtRefValueForBipolar(5);
		channels[0].setValueRange(ValueRange.V_ExternalRefBipolar);
		// With a 5 V bipolar external reference, raw 4095 is full scale, so AI 0 reads about 5.0
		// V.
		assertEquals(ErrorCode.Success, ao.SetData(2, new short[] { 4095, 0 }));
		assertEquals(ErrorCode.Success, ao.RunOnce());
		InstantAiCtrl ai = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		assertEquals(5.0, Read(ai, 0), 0.01);
		ai.Cleanup();
		ao.Cleanup();
	}

	@Test
	public void bufferedOutputOnce() throws Exception {
		BufferedAoCtrl ao = Ao(4, 2);
		double[] ramp = new double[8];
		for (int i = 0; i < 8; ++i)
			ramp[i] = Expected[i % 2] * (i / 2 + 1) / 4;
		assertEquals(ErrorCode.Success, ao.SetData(8, ramp));
		assertEquals(ErrorCode.Success, ao.RunOnce());
		InstantAiCtrl ai = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		assertEquals(3.0, Read(ai, 0), 0.01);
		assertEquals(-2.5, Read(ai, 1), 0.01);

		short[] raw = new short[8];
		raw[6] = 2048; // 0 V on AO 0
		raw[7] = 4095; // 10 V on AO 1
		assertEquals(ErrorCode.Success, ao.SetData(8, raw));
		assertEquals(ErrorCode.Success, ao.RunOnce());
		assertEquals(0.0, Read(ai, 0), 0.01);
		assertEquals(10.0, Read(ai, 1), 0.01);

		// a run stopped part-way: the next data still goes out in order
		ao.getConvertClock().setRate(20);
		CountDownLatch sent = new CountDownLatch(1);
		ao.addDataTransmittedListener((sender, args) -> sent.countDown());
		assertEquals(ErrorCode.Success, ao.SetData(8, new double[8]));
		assertEquals(ErrorCode.Success, ao.Start());
		Demo.Await(sent);
		assertEquals(ErrorCode.Success, ao.SetData(2, new double[2]));
		assertEquals(ErrorCode.Success, ao.Stop(0));
		assertEquals(ErrorCode.Success, ao.SetData(8, ramp));
		assertEquals(ErrorCode.Success, ao.RunOnce());
		assertEquals(3.0, Read(ai, 0), 0.01);
		assertEquals(-2.5, Read(ai, 1), 0.01);

		// 8 values are asked for but the array holds only 7.
		assertEquals(ErrorCode.ErrorBufferTooSmall, ao.SetData(8, new double[7]));
		// Release returns the control to Idle. Start then fails until the data is set and prepared
		// again.
		ao.Release();
		assertEquals(ControlState.Idle, ao.getState());
		assertEquals(ErrorCode.ErrorFuncNotInited, ao.Start());
		ai.Cleanup();
		ao.Cleanup();
	}

	@Test
	public void bufferedOutputStreaming() throws Exception {
		final BufferedAoCtrl ao = Ao(4, 2);
		assertEquals(ErrorCode.Success, ao.SetData(8, new double[8]));
		final AtomicInteger badCounts = new AtomicInteger();
		final CountDownLatch transmitted = new CountDownLatch(4);
		BfdAoEventListener refill = (sender, args) -> {
			// Sections are 2 samples per channel × 2 channels = 4 values, so each transmitted
			// count should be a whole number of scans, which is even.
			if (args.Count % 2 != 0)
				badCounts.incrementAndGet();
			// Refilling exactly what was sent keeps the stream fed. Without this refill the
			// underrun case further down is produced.
			ao.SetData(args.Count, new double[args.Count]);
			transmitted.countDown();
		};
		ao.addDataTransmittedListener(refill);
		CountDownLatch stopped = new CountDownLatch(1);
		ao.addStoppedListener((sender, args) -> stopped.countDown());
		ao.setStreaming(true);
		assertEquals(ErrorCode.Success, ao.Start());
		Demo.Await(transmitted);
		assertEquals(ErrorCode.Success, ao.Stop(0));
		Demo.Await(stopped);
		assertEquals(ControlState.Stopped, ao.getState());
		assertEquals(0, badCounts.get());

		// nothing refills: the output runs under
		ao.removeDataTransmittedListener(refill);
		CountDownLatch underrun = new CountDownLatch(1);
		ao.addUnderrunListener((sender, args) -> underrun.countDown());
		assertEquals(ErrorCode.Success, ao.Start());
		Demo.Await(underrun);
		ao.Stop(0);

		// A single listener is registered for three events, and the latch opens after three calls
		// in total.
		CountDownLatch ended = new CountDownLatch(3);
		BfdAoEventListener end = (sender, args) -> ended.countDown();
		ao.addTransitStoppedListener(end);
		ao.addCacheEmptiedListener(end);
		ao.addStoppedListener(end);
		ao.setStreaming(false);
		assertEquals(ErrorCode.Success, ao.Start());
		Demo.Await(ended);
		ao.Cleanup();
	}

	@Test
	public void instantRead() throws Exception {
		Demo.Output(3.0, -2.5);
		InstantAiCtrl ai = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		// Channel 2 reads the same value as channel 0, because the channels repeat the AO pair.
		for (int ch = 0; ch < 3; ++ch)
			assertEquals(Expected[ch % 2], Read(ai, ch), 0.01);
		ShortByRef rawShort = new ShortByRef((short) 0);
		IntByRef rawInt = new IntByRef(0);
		assertEquals(ErrorCode.Success, ai.Read(1, rawShort));
		assertEquals(ErrorCode.Success, ai.Read(1, rawInt));
		// The short read is the int raw value cut to 16 bits.
		assertEquals((short) rawInt.value, rawShort.value);
		// Raw spans -10 V to +10 V over 0 to 65535. For example, -2.5 V is (7.5 / 20) × 65535,
		// about 24576.
		assertEquals(Read(ai, 1), -10 + rawInt.value * 20.0 / 65535, 1e-9);

		double[] scaled = new double[8];
		short[] raw = new short[8];
		assertEquals(ErrorCode.Success, ai.Read(0, 8, scaled));
		for (int ch = 0; ch < 8; ++ch)
			assertEquals(Expected[ch % 2], scaled[ch], 0.01);
		scaled = new double[8];
		assertEquals(ErrorCode.Success, ai.Read(0, 8, raw, scaled));
		for (int ch = 0; ch < 8; ++ch) {
			assertEquals(Expected[ch % 2], scaled[ch], 0.01);
			// The & 0xFFFF mask undoes the sign of the short, so raw values above 32767 scale
			// correctly.
			assertEquals(scaled[ch], -10 + (raw[ch] & 0xFFFF) * 20.0 / 65535, 1e-9);
		}
		ai.Cleanup();
	}

	@Test
	public void aiChannelSettings() throws Exception {
		Demo.Output(3.0, -2.5);
		InstantAiCtrl ai = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		final AnalogInputChannel[] channels = ai.getChannels();
		channels[1].setValueRange(ValueRange.V_0To10);
		// -2.5 V is below the floor of 0 to 10 V, so the reading is clamped to 0.
		assertEquals(0.0, Read(ai, 1), 0.01);
		Demo.Throws(ErrorCode.ErrorPropValueNotSpted, () -> channels[3].setValueRange(ValueRange.V_ExternalRefBipolar));

		// The differential setting pairs channels 0 and 1. The pair reads 3.0 − (−2.5) = 5.5 V,
		// and the 8 channels now count as 7.
		channels[0].setSignalType(AiSignalType.Differential);
		assertEquals(AiSignalType.Differential, channels[1].getSignalType());
		assertEquals(5.5, Read(ai, 0), 0.01);
		assertEquals(7, ai.getChannelCount());

		assertTrue(channels[2].IsBurnoutDetectSpted());
		channels[2].setBurnoutRetType(BurnoutRetType.ParticularValue);
		channels[2].setBurnoutRetValue(1.5);
		InstantAiCtrl other = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		assertEquals(BurnoutRetType.ParticularValue, other.getChannels()[2].getBurnoutRetType());
		assertEquals(1.5, other.getChannels()[2].getBurnoutRetValue(), 0);
		// the pair took channel 0's range on the device too
		assertEquals(channels[1].getValueRange(), other.getChannels()[1].getValueRange());
		other.Cleanup();
		ai.Cleanup();
	}

	@Test
	public void cjc() throws Exception {
		// Reset brings the CJC settings back to channel 0 and 25.0.
		InstantAiCtrl ai = Demo.Reset(new InstantAiCtrl(), 0);
		final CjcSetting cjc = ai.getCjc();
		assertEquals(0, cjc.getCjcChannel());
		assertEquals(25.0, cjc.getCjcValue(), 0);
		cjc.setCjcChannel(1);
		cjc.setCjcValue(30.5);
		InstantAiCtrl other = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		assertEquals(1, other.getCjc().getCjcChannel());
		assertEquals(30.5, other.getCjc().getCjcValue(), 0);
		// Channel 5 is not an accepted CJC channel.
		Demo.Throws(ErrorCode.ErrorPropValueNotSpted, () -> cjc.setCjcChannel(5));
		other.Cleanup();
		ai.Cleanup();
	}
}
