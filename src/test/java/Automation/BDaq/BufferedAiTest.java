/*
 * Tests BufferedAiCtrl on device 0, with AO 0 and AO 1 driven at 3.0 V and −2.5 V so that each
 * scan of AI 0 to 3 has known values. It covers a one-shot run with raw and scaled reads, and
 * streaming with its data-ready, overrun and cache-overflow events. It also checks which settings
 * are refused while a run is active, how values are clamped, and how much data is left unread
 * after a partial read.
 */
package Automation.BDaq;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BufferedAiTest {
	/**
	 * One scan of AI 0 to 3. The even channels follow AO 0 and the odd channels follow AO 1.
	 */
	private static final double[] Expected = { 3.0, -2.5, 3.0, -2.5 };

	/**
	 * Outputs 3.0 / -2.5 V and opens a control that scans AI 0..3, 64 samples each, in sections of
	 * 16 per channel.
	 */
	private static BufferedAiCtrl Ai(double rate) throws Exception {
		Demo.Output(3.0, -2.5);
		BufferedAiCtrl ai = Demo.Open(new BufferedAiCtrl(), 0, AccessMode.ModeWrite);
		ai.getScanChannel().setStart(0);
		ai.getScanChannel().setCount(4);
		ai.getScanChannel().setSamples(64);
		ai.getScanChannel().setIntervalCount(16);
		ai.getConvertClock().setRate(rate);
		return ai;
	}

	/**
	 * Tells whether the samples are the scans of AI 0..3.
	 */
	private static boolean Scans(double[] data, int count) {
		for (int i = 0; i < count; ++i) {
			// The position modulo 4 gives the sample's channel within its scan.
			if (Math.abs(data[i] - Expected[i % 4]) > 0.01)
				return false;
		}
		return true;
	}

	@Test
	public void oneShot() throws Exception {
		BufferedAiCtrl ai = Ai(10000);
		assertEquals(ErrorCode.Success, ai.RunOnce());
		// 4 channels × 64 samples each = 256.
		assertEquals(256, ai.getBufferCapacity());
		double[] scaled = new double[256];
		assertEquals(ErrorCode.Success, ai.GetData(256, scaled));
		assertTrue(Scans(scaled, 256));
		short[] raw = new short[256];
		assertEquals(ErrorCode.Success, ai.GetData(256, raw));
		for (int i = 0; i < 256; ++i)
			assertEquals(scaled[i], -10 + (raw[i] & 0xFFFF) * 20.0 / 65535, 1e-9);
		// Buffered data can be read as scaled doubles or raw shorts, but not as int.
		assertEquals(ErrorCode.ErrorFuncNotSpted, ai.GetData(256, new int[256]));
		ai.Cleanup();
	}

	@Test
	public void streaming() throws Exception {
		final BufferedAiCtrl ai = Ai(10000);
		final AtomicInteger bad = new AtomicInteger();
		final CountDownLatch ready = new CountDownLatch(6);
		BfdAiEventListener reading = (sender, args) -> {
			double[] data = new double[args.Count];
			// Each event must carry whole scans (a multiple of 4) that scale to the expected
			// values. Any failure is counted, because an assert thrown inside the callback would
			// not fail the test.
			if (args.Count % 4 != 0 || ai.GetData(args.Count, data) != ErrorCode.Success || !Scans(data, args.Count))
				bad.incrementAndGet();
			ready.countDown();
		};
		ai.addDataReadyListener(reading);
		CountDownLatch stopped = new CountDownLatch(1);
		ai.addStoppedListener((sender, args) -> stopped.countDown());
		ai.setStreaming(true);
		assertEquals(ErrorCode.Success, ai.Start());
		Demo.Await(ready);
		assertEquals(ErrorCode.Success, ai.Stop());
		Demo.Await(stopped);
		assertEquals(ControlState.Stopped, ai.getState());
		assertEquals(0, bad.get());

		// nothing reads: the buffer runs over
		ai.removeDataReadyListener(reading);
		CountDownLatch overrun = new CountDownLatch(1);
		ai.addOverrunListener((sender, args) -> overrun.countDown());
		assertEquals(ErrorCode.Success, ai.Start());
		Demo.Await(overrun);
		ai.Stop();

		CountDownLatch overflow = new CountDownLatch(1);
		ai.addCacheOverflowListener((sender, args) -> overflow.countDown());
		// The higher rate means a cache overflow is expected, not just an overrun.
		ai.getConvertClock().setRate(60000); // 240,000 S/s in all
		assertEquals(ErrorCode.Success, ai.Start());
		Demo.Await(overflow);
		ai.Stop();

		ai.Release();
		assertEquals(ControlState.Idle, ai.getState());
		assertEquals(ErrorCode.ErrorFuncNotInited, ai.GetData(4, new double[4]));
		ai.Cleanup();
	}

	@Test
	public void settingRules() throws Exception {
		final BufferedAiCtrl ai = Ai(1000);
		ai.setStreaming(true);
		assertEquals(ErrorCode.Success, ai.Start());
		// Scan, clock and streaming settings are refused with ErrorFuncBusy while the run is
		// active.
		Demo.Throws(ErrorCode.ErrorFuncBusy, () -> ai.getScanChannel().setCount(2));
		Demo.Throws(ErrorCode.ErrorFuncBusy, () -> ai.getConvertClock().setRate(100));
		Demo.Throws(ErrorCode.ErrorFuncBusy, () -> ai.setStreaming(false));
		ai.Stop();

		Demo.Throws(ErrorCode.ErrorPropValueNotSpted, () -> ai.getConvertClock().setSource(SignalDrop.SigExtDigTrigger0));
		ai.getScanChannel().setCount(20);
		// A count of 20 is more than the module has, so it is clamped to 8.
		assertEquals(8, ai.getScanChannel().getCount());
		ai.getTrigger().setDelayCount(10);
		assertEquals(ErrorCode.Success, ai.Prepare());
		// Prepare keeps the trigger delay count as it was set.
		assertEquals(10, ai.getTrigger().getDelayCount());

		ai.setStreaming(false);
		assertEquals(ErrorCode.Success, ai.RunOnce());
		assertEquals(ErrorCode.Success, ai.GetData(6, new double[6]));
		// With 8 channels, the buffer now holds 8 × 64 = 512 samples.
		IntByRef status = new IntByRef(0);
		ai.GetEventStatus(EventId.EvtBufferedAiDataReady, status);
		assertEquals(504, status.value); // 512 - 6 unread, in whole scans of 8
		ai.Cleanup();
	}
}
