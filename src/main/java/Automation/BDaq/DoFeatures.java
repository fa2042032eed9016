/*
 * Reads digital output capabilities from the control's module through the FeaturesBase readers,
 * using the Do-specific property ids for sampling, clocks and triggers instead of those
 * AnalogFeatures reads.
 */
package Automation.BDaq;

/**
 * What the digital output side of a control's module can do.
 */
public class DoFeatures extends FeaturesBase {
	public DoFeatures(DeviceCtrlBase ctrl) { super(ctrl); }

	public int getPortCount() { return getInt(PropertyId.CFG_FeaturePortsCount); }

	public boolean getBufferedDoSupported() { return getBool(PropertyId.CFG_FeatureBufferedDoSupported); }

	/**
	 * A stored value outside the SamplingMethod constants gives null.
	 */
	public SamplingMethod getSamplingMethod() {
		return Global.at(SamplingMethod.values(), getInt(PropertyId.CFG_FeatureDoSamplingMethod));
	}

	public SignalDrop[] getConvertClockSources() {
		return getEnums(PropertyId.CFG_FeatureDoConvertClockSources, SignalDrop.values());
	}

	public boolean getTriggerSupported() { return getBool(PropertyId.CFG_FeatureDoTriggerSupported); }

	/**
	 * Unknown stored values become null entries in the returned array.
	 */
	public SignalDrop[] getTriggerSources() { return getEnums(PropertyId.CFG_FeatureDoTriggerSources, SignalDrop.values()); }

	public TriggerAction[] getTriggerActions() {
		return getEnums(PropertyId.CFG_FeatureDoTriggerActions, TriggerAction.values());
	}
}
