package Automation.BDaq;

/**
 * What the digital input side of a control's module can do.
 */
public class DiFeatures extends FeaturesBase {
	public DiFeatures(DeviceCtrlBase ctrl) { super(ctrl); }

	public int getChannelCountMax() { return getInt(PropertyId.CFG_FeatureChannelNumberMax); }

	public int getPortCount() { return getInt(PropertyId.CFG_FeaturePortsCount); }

	public boolean getDiintSupported() { return getBool(PropertyId.CFG_FeatureDiintSupported); }

	/**
	 * One entry a channel, nonzero where the channel can raise an interrupt.
	 */
	public byte[] getDiintOfChannels() { return getBytes(PropertyId.CFG_FeatureDiintOfChannels); }

	/**
	 * One entry a channel, nonzero where the channel's interrupt can be gated.
	 */
	public byte[] getDiintGateOfChannels() { return getBytes(PropertyId.CFG_FeatureDiintGateOfChannels); }

	public boolean getDiCosintSupported() { return getBool(PropertyId.CFG_FeatureDiCosintSupported); }

	/**
	 * One entry a port, nonzero where the port has a change-of-state interrupt.
	 */
	public byte[] getDiCosintOfPorts() { return getBytes(PropertyId.CFG_FeatureDiCosintOfPorts); }

	public boolean getDiPmintSupported() { return getBool(PropertyId.CFG_FeatureDiPmintSupported); }

	/**
	 * One entry a port, nonzero where the port has a pattern-match interrupt.
	 */
	public byte[] getDiPmintOfPorts() { return getBytes(PropertyId.CFG_FeatureDiPmintOfPorts); }
}
