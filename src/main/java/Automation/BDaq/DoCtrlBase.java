package Automation.BDaq;

/**
 * The base class of the digital output controls.
 */
class DoCtrlBase extends DeviceCtrlBase {
	private DoFeatures m_features = new DoFeatures(this);

	public DoFeatures getFeatures() {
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
}
