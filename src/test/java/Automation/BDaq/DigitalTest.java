/*
 * Tests the digital controls. BufferedDoCtrl writes to the DO ports, and InstantDiCtrl reads the
 * same ports back on that device. It covers a one-shot output, streaming output with its
 * transmitted, underrun and end events, and the snap interrupts: per-channel interrupt, change of
 * state, and pattern match. Demo.Output drives the port changes that raise these interrupts.
 */
package Automation.BDaq;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DigitalTest {
	@Test
	public void bufferedOutputOnce() throws Exception {
		BufferedDoCtrl dout = Demo.Reset(new BufferedDoCtrl(), 1);
		dout.getScanPort().setStart(0);
		dout.getScanPort().setCount(2);
		dout.getScanPort().setSamples(4);
		// 4 samples × 2 ports = 8 bytes. The last scan, 0x5A and 0xC3, is what stays on ports 0
		// and 1.
		assertEquals(ErrorCode.Success, dout.SetData(8, new byte[] { 1, 2, 3, 4, 5, 6, 0x5A, (byte) 0xC3 }));
		assertEquals(ErrorCode.Success, dout.RunOnce());

		InstantDiCtrl di = Demo.Open(new InstantDiCtrl(), 1, AccessMode.ModeWrite);
		byte[] ports = new byte[2];
		assertEquals(ErrorCode.Success, di.Read(0, 2, ports));
		assertArrayEquals(new byte[] { 0x5A, (byte) 0xC3 }, ports);
		ByteByRef port = new ByteByRef((byte) 0);
		assertEquals(ErrorCode.Success, di.Read(1, port));
		assertEquals((byte) 0xC3, port.value);
		// Port 5 is outside the device, so the read reports an error instead of throwing.
		assertEquals(ErrorCode.ErrorParamOutOfRange, di.Read(5, port));

		assertEquals(ErrorCode.ErrorBufferTooSmall, dout.SetData(8, new byte[7]));
		dout.getScanPort().setStart(5);
		// A start of 5 is clamped to 1.
		assertEquals(1, dout.getScanPort().getStart());
		di.Cleanup();
		dout.Cleanup();
	}

	@Test
	public void bufferedOutputEvents() throws Exception {
		final BufferedDoCtrl dout = Demo.Reset(new BufferedDoCtrl(), 1);
		dout.getScanPort().setSamples(4);
		// Sections of 2 samples per port, which over 2 ports makes 4 bytes per transmitted event.
		dout.getScanPort().setIntervalCount(2);
		final CountDownLatch transmitted = new CountDownLatch(4);
		BfdDoEventListener refill = (sender, args) -> {
			dout.SetData(args.Count, new byte[args.Count]);
			transmitted.countDown();
		};
		dout.addDataTransmittedListener(refill);
		CountDownLatch stopped = new CountDownLatch(1);
		dout.addStoppedListener((sender, args) -> stopped.countDown());
		assertEquals(ErrorCode.Success, dout.SetData(8, new byte[8]));
		dout.setStreaming(true);
		assertEquals(ErrorCode.Success, dout.Start());
		Demo.Await(transmitted);
		assertEquals(ErrorCode.Success, dout.Stop(0));
		Demo.Await(stopped);
		assertEquals(ControlState.Stopped, dout.getState());

		dout.removeDataTransmittedListener(refill);
		CountDownLatch underrun = new CountDownLatch(1);
		dout.addUnderrunListener((sender, args) -> underrun.countDown());
		assertEquals(ErrorCode.Success, dout.Start());
		Demo.Await(underrun);
		dout.Stop(0);

		CountDownLatch ended = new CountDownLatch(3);
		BfdDoEventListener end = (sender, args) -> ended.countDown();
		dout.addTransitStoppedListener(end);
		dout.addCacheEmptiedListener(end);
		dout.addStoppedListener(end);
		dout.setStreaming(false);
		assertEquals(ErrorCode.Success, dout.Start());
		Demo.Await(ended);
		dout.Cleanup();
	}

	@Test
	public void snap() throws Exception {
		// Sets ports 0 and 1 of device 0 to zero, so that the snap output that follows is a
		// change.
		Demo.Output(0, (byte) 0, (byte) 0);
		final InstantDiCtrl di = Demo.Reset(new InstantDiCtrl(), 0);
		DiintChannel[] channels = di.getDiintChannels();
		DiCosintPort[] cosPorts = di.getDiCosintPorts();
		DiPmintPort[] pmPorts = di.getDiPmintPorts();
		assertEquals(2, channels.length);
		assertEquals(1, channels[1].getChannel());
		assertEquals(2, cosPorts.length);
		assertEquals(1, cosPorts[1].getPort());
		assertEquals(2, pmPorts.length);
		assertEquals(1, pmPorts[1].getPort());

		channels[0].setIntEnabled(true);
		channels[0].setIntTrigEdge(ActiveSignal.RisingEdge);
		cosPorts[0].setMask((byte) 0x0F);
		pmPorts[1].setMask((byte) 0xFF);
		// Port 1 matches only when all 8 bits equal 0xC3.
		pmPorts[1].setPattern((byte) 0xC3);
		final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		di.addInterruptListener((sender, args) -> calls.add("int " + args.SrcNum + " " + Hex(args.PortData)));
		di.addChangeOfStateListener((sender, args) -> calls.add("cos " + args.SrcNum + " " + Hex(args.PortData)));
		di.addPatternMatchListener((sender, args) -> calls.add("pm " + args.SrcNum + " " + Hex(args.PortData)));

		assertEquals(ErrorCode.Success, di.SnapStart());
		// Scans (0, 0) then (1, 0xC3). Bit 0 of port 0 rises, which triggers the interrupt on
		// channel 0 and a change of state under mask 0x0F. Port 1 matches its pattern. All three
		// events report the ports as 01 c3.
		Demo.Output(0, (byte) 0, (byte) 0, (byte) 1, (byte) 0xC3);
		String[] got = new String[3];
		for (int i = 0; i < 3; ++i)
			got[i] = calls.poll(5, TimeUnit.SECONDS);
		// Sorted because the three events may arrive in any order.
		Arrays.sort(got);
		assertArrayEquals(new String[] { "cos 0 01c3", "int 0 01c3", "pm 1 01c3" }, got);
		assertEquals(ErrorCode.Success, di.SnapStop());
		Demo.Output(0, (byte) 0, (byte) 0, (byte) 1, (byte) 0xC3);
		// After SnapStop, the same output raises no events.
		assertNull(calls.poll(200, TimeUnit.MILLISECONDS));

		Demo.Throws(ErrorCode.ErrorFuncNotSpted, () -> di.getDiintChannels()[1].setGated(true));
		// A control with no device selected reports ErrorFuncNotSpted.
		assertEquals(ErrorCode.ErrorFuncNotSpted, new InstantDiCtrl().SnapStart());
		di.Cleanup();
	}

	private static String Hex(byte[] data) {
		// %02x formats a Byte as unsigned, so (byte) 0xC3 prints as c3.
		return String.format("%02x%02x", data[0], data[1]);
	}
}
