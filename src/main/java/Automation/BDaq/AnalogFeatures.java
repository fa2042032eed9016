/*
 * Reads the capabilities shared by analog input and output from the control's module through the
 * FeaturesBase readers, one property per getter.
 */
package Automation.BDaq;

/**
 * What the analog input and output modules have in common: channels, value ranges and buffered
 * runs.
 */
class AnalogFeatures extends FeaturesBase {
	AnalogFeatures(DeviceCtrlBase ctrl) { super(ctrl); }

	public int getChannelCountMax() { return getInt(PropertyId.CFG_FeatureChannelNumberMax); }

	public ValueRange[] getValueRanges() { return getEnums(PropertyId.CFG_FeatureVrgTypes, ValueRange.values()); }

	public int getChannelStartBase() { return getInt(PropertyId.CFG_FeatureChannelStartBase); }

	public int getChannelCountBase() { return getInt(PropertyId.CFG_FeatureChannelCountBase); }

	/**
	 * A stored value outside the SamplingMethod constants yields null from Global.at rather than
	 * an exception.
	 */
	public SamplingMethod getSamplingMethod() {
		return Global.at(SamplingMethod.values(), getInt(PropertyId.CFG_FeatureSamplingMethod));
	}

	public SignalDrop[] getConvertClockSources() {
		return getEnums(PropertyId.CFG_FeatureConvertClockSources, SignalDrop.values());
	}

	public boolean getTriggerSupported() { return getBool(PropertyId.CFG_FeatureTriggerSupported); }

	/**
	 * Lists like this come from an integer array property, four bytes per entry, each mapped by
	 * position into the constants; unknown values become null entries.
	 */
	public SignalDrop[] getTriggerSources() { return getEnums(PropertyId.CFG_FeatureTriggerSources, SignalDrop.values()); }

	public TriggerAction[] getTriggerActions() {
		return getEnums(PropertyId.CFG_FeatureTriggerActions, TriggerAction.values());
	}
}
