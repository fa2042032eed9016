package Automation.BDaq;

/**
 * The base class of the digital input controls.
 */
class DiCtrlBase extends DeviceCtrlBase {
	protected DiFeatures m_features = new DiFeatures(this);

	public DiFeatures getFeatures() {
		return m_features;
	}

	@Override
	protected ModuleType SptedType() {
		return ModuleType.DaqDio;
	}

	@Override
	protected boolean IsSuitable(BDaqModule module) {
		return module instanceof BDaqDio;
	}

	/**
	 * Tells whether any of the port's eight channel entries is set.
	 */
	protected boolean IsPortParamValid(int port, byte[] perChannel) {
		for (int i = port * 8; i < port * 8 + 8 && i < perChannel.length; ++i) {
			if (perChannel[i] != 0)
				return true;
		}
		return false;
	}
}
