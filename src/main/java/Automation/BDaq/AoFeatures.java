package Automation.BDaq;

/**
 * What the analog output module of a control can do.
 */
public class AoFeatures extends AnalogFeatures {
	public AoFeatures(DeviceCtrlBase ctrl) { super(ctrl); }

	/**
	 * The range of the external reference voltages, [0, 0] when there is none.
	 */
	public MathInterval getExternalRefRange() {
		double[] range = getDoubles(PropertyId.CFG_FeatureExtRefRange);
		return range.length < 2 ? new MathInterval(0, 0) : new MathInterval(range[0], range[1]);
	}

	public boolean getBufferedAoSupported() { return getBool(PropertyId.CFG_FeatureBufferedAoSupported); }
}
