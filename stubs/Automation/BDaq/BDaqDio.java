/*
 * Stand-in for the device driver and hardware (see README.md): the digital input/output module of
 * a demo device.
 */
package Automation.BDaq;

public class BDaqDio extends BDaqModule {
	public BDaqDio(int handle) {
		super(handle, ModuleType.DaqDio);
	}

	public ErrorCode DiRead(int port, ByteByRef data) {
		byte[] value = new byte[1];
		ErrorCode ret = DiRead(port, 1, value);
		data.value = value[0];
		return ret;
	}

	public ErrorCode DiRead(int portStart, int portCount, byte[] data) {
		return Board().DiRead(portStart, portCount, data);
	}

	/**
	 * Arms the interrupt event; when it fires, ports portStart.. are snapped into the buffer.
	 */
	public ErrorCode DiSnapStart(EventId id, int portStart, int portCount, NativeBuffer buffer) {
		return Board().SnapStart(m_open, id, portStart, portCount, buffer);
	}

	public ErrorCode DiSnapStop(EventId id) {
		return Board().SnapStop(id);
	}

	public ErrorCode BfdDoPrepare(int dataCount, NativeBuffer buffer) {
		return Board().Prepare(m_open, ModuleType.DaqDio, dataCount, buffer);
	}

	public ErrorCode BfdDoRunOnce(boolean asynchronous) {
		return Board().Start(ModuleType.DaqDio, false, asynchronous);
	}

	public ErrorCode BfdDoRun() {
		return Board().Start(ModuleType.DaqDio, true, true);
	}

	/**
	 * Stops the output at once; the demo has one way of stopping, whatever the action.
	 */
	public ErrorCode BfdDoStop(int action) {
		return Board().Stop(ModuleType.DaqDio);
	}

	public ErrorCode BfdDoRelease() {
		return Board().Release(ModuleType.DaqDio);
	}
}
