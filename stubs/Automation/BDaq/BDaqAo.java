/*
 * Stand-in for the device driver and hardware (see README.md): the analog output module of a demo
 * device.
 */
package Automation.BDaq;

public class BDaqAo extends BDaqModule {
	public BDaqAo(int handle) {
		super(handle, ModuleType.DaqAo);
	}

	public ErrorCode BfdAoPrepare(int dataCount, NativeBuffer buffer) {
		return Board().Prepare(m_open, ModuleType.DaqAo, dataCount, buffer);
	}

	public ErrorCode BfdAoRunOnce(boolean asynchronous) {
		return Board().Start(ModuleType.DaqAo, false, asynchronous);
	}

	public ErrorCode BfdAoRun() {
		return Board().Start(ModuleType.DaqAo, true, true);
	}

	/**
	 * Stops the output at once; the demo has one way of stopping, whatever the action.
	 */
	public ErrorCode BfdAoStop(int action) {
		return Board().Stop(ModuleType.DaqAo);
	}

	public ErrorCode BfdAoRelease() {
		return Board().Release(ModuleType.DaqAo);
	}

	/**
	 * Scales count values into raw samples at the buffer's position; chOffset tells the scan
	 * channel of the first and is moved on past the last.
	 */
	public ErrorCode BfdAoScaleData(double[] dataScaled, NativeBuffer buffer, int count, IntByRef chOffset) {
		return Board().AoScale(dataScaled, buffer, count, chOffset);
	}
}
