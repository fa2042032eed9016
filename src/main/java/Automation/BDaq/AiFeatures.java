/*
 * Reads analog input capabilities from the control's current module through the inherited property
 * readers, mapping stored integers to enumeration constants.
 */
package Automation.BDaq;

/**
 * What the analog input module of a control can do.
 */
public class AiFeatures extends AnalogFeatures {
	public AiFeatures(DeviceCtrlBase ctrl) { super(ctrl); }

	/**
	 * Global.at gives null when the stored value is outside the AiChannelType constants, so a
	 * caller must be ready for a null result.
	 */
	public AiChannelType getChannelType() {
		return Global.at(AiChannelType.values(), getInt(PropertyId.CFG_FeatureChannelConnectionType));
	}

	public boolean getOverallValueRange() { return getBool(PropertyId.CFG_FeatureOverallVrgType); }

	public boolean getThermoSupported() { return getBool(PropertyId.CFG_FeatureThermoSupported); }

	public int[] getCjcChannels() { return getInts(PropertyId.CFG_FeatureCjcChannels); }

	/**
	 * Each stored integer becomes one constant; an unknown value leaves a null entry.
	 */
	public BurnoutRetType[] getBurnoutReturnTypes() {
		return getEnums(PropertyId.CFG_FeatureBurnDetectedReturnTypes, BurnoutRetType.values());
	}

	public boolean getBufferedAiSupported() { return getBool(PropertyId.CFG_FeatureBufferedAiSupported); }

	public boolean getBurstScanSupported() { return getBool(PropertyId.CFG_FeatureBurstScanSupported); }

	public SignalDrop[] getScanClockSources() { return getEnums(PropertyId.CFG_FeatureScanClockSources, SignalDrop.values()); }
}
