package Automation.BDaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Opens controls on the demo devices and drives their outputs, for the tests.
 */
final class Demo {
	private Demo() { }

	static <T extends DeviceCtrlBase> T Open(T ctrl, int number, AccessMode mode) throws Exception {
		DeviceInformation info = new DeviceInformation(number);
		info.DeviceMode = mode;
		ctrl.setSelectedDevice(info);
		return ctrl;
	}

	/**
	 * Opens the control with the device's settings back at their defaults.
	 */
	static <T extends DeviceCtrlBase> T Reset(T ctrl, int number) throws Exception {
		return Open(ctrl, number, AccessMode.ModeWriteWithReset);
	}

	/**
	 * Resets device 0 and outputs the two voltages on its AO channels.
	 */
	static void Output(double ao0, double ao1) throws Exception {
		BufferedAoCtrl ao = Reset(new BufferedAoCtrl(), 0);
		ao.getScanChannel().setSamples(1);
		assertEquals(ErrorCode.Success, ao.SetData(2, new double[] { ao0, ao1 }));
		assertEquals(ErrorCode.Success, ao.RunOnce());
		ao.Cleanup();
	}

	/**
	 * Outputs the scans of DO ports 0 and 1 once.
	 */
	static void Output(int number, byte... scans) throws Exception {
		BufferedDoCtrl dout = Open(new BufferedDoCtrl(), number, AccessMode.ModeWrite);
		dout.getScanPort().setSamples(scans.length / 2);
		assertEquals(ErrorCode.Success, dout.SetData(scans.length, scans));
		assertEquals(ErrorCode.Success, dout.RunOnce());
		dout.Cleanup();
	}

	static void Await(CountDownLatch latch) throws InterruptedException {
		if (!latch.await(5, TimeUnit.SECONDS))
			fail("no event");
	}

	/**
	 * Asserts that the action throws an exception with the error code as its message.
	 */
	static void Throws(ErrorCode code, Action action) {
		try {
			action.run();
		} catch (Exception e) {
			assertEquals(code.toString(), e.getMessage());
			return;
		}
		fail("no " + code);
	}

	interface Action {
		void run() throws Exception;
	}
}
