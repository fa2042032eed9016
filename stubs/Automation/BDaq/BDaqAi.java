/*
 * Stand-in for the device driver and hardware (see README.md): the analog input module of a demo
 * device.
 */
package Automation.BDaq;

public class BDaqAi extends BDaqModule {
	public BDaqAi(int handle) {
		super(handle, ModuleType.DaqAi);
	}

	public ErrorCode Read(int ch, DoubleByRef dataScaled) {
		double[] scaled = new double[1];
		ErrorCode ret = Board().AiRead(ch, 1, null, scaled);
		dataScaled.value = scaled[0];
		return ret;
	}

	public ErrorCode Read(int ch, ShortByRef dataRaw) {
		int[] raw = new int[1];
		ErrorCode ret = Board().AiRead(ch, 1, raw, null);
		dataRaw.value = (short) raw[0];
		return ret;
	}

	public ErrorCode Read(int ch, IntByRef dataRaw) {
		int[] raw = new int[1];
		ErrorCode ret = Board().AiRead(ch, 1, raw, null);
		dataRaw.value = raw[0];
		return ret;
	}

	public ErrorCode Read(int chStart, int chCount, double[] dataScaled) {
		return Board().AiRead(chStart, chCount, null, dataScaled);
	}

	public ErrorCode Read(int chStart, int chCount, short[] dataRaw, double[] dataScaled) {
		int[] raw = new int[chCount];
		ErrorCode ret = Board().AiRead(chStart, chCount, raw, dataScaled);
		for (int i = 0; i < chCount; ++i)
			dataRaw[i] = (short) raw[i];
		return ret;
	}

	public ErrorCode Read(int chStart, int chCount, int[] dataRaw, double[] dataScaled) {
		return Board().AiRead(chStart, chCount, dataRaw, dataScaled);
	}

	public ErrorCode BfdAiPrepare(int dataCount, NativeBuffer buffer) {
		return Board().Prepare(m_open, ModuleType.DaqAi, dataCount, buffer);
	}

	public ErrorCode BfdAiRunOnce(boolean asynchronous) {
		return Board().Start(ModuleType.DaqAi, false, asynchronous);
	}

	public ErrorCode BfdAiRun() {
		return Board().Start(ModuleType.DaqAi, true, true);
	}

	public ErrorCode BfdAiStop() {
		return Board().Stop(ModuleType.DaqAi);
	}

	public ErrorCode BfdAiRelease() {
		return Board().Release(ModuleType.DaqAi);
	}

	/**
	 * Scales count raw samples from the buffer's position; chOffset tells the scan channel of the
	 * first and is moved on past the last.
	 */
	public ErrorCode BfdAiScaleData(NativeBuffer buffer, double[] dataScaled, int count, IntByRef chOffset) {
		return Board().AiScale(buffer, dataScaled, count, chOffset);
	}
}
