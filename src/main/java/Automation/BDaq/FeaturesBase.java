package Automation.BDaq;

import java.util.Arrays;

/**
 * Reads the CFG_Feature* properties of a control's current module each time one is asked for, so
 * that a control with no device gives 0, false or an empty array.
 */
class FeaturesBase {
	private final DeviceCtrlBase m_ctrl;

	FeaturesBase(DeviceCtrlBase ctrl) {
		m_ctrl = ctrl;
	}

	protected int getInt(PropertyId id) {
		return m_ctrl.GetIntProperty(id);
	}

	protected boolean getBool(PropertyId id) {
		return getInt(id) != 0;
	}

	protected int[] getInts(PropertyId id) {
		BDaqProperty property = m_ctrl.getModule().Property;
		int[] values = new int[property.GetLength(id) / 4];
		property.Get(id, values.length, values);
		return values;
	}

	protected byte[] getBytes(PropertyId id) {
		BDaqProperty property = m_ctrl.getModule().Property;
		byte[] values = new byte[property.GetLength(id)];
		property.Get(id, values.length, values);
		return values;
	}

	protected double[] getDoubles(PropertyId id) {
		BDaqProperty property = m_ctrl.getModule().Property;
		double[] values = new double[property.GetLength(id) / 8];
		property.Get(id, values.length, values);
		return values;
	}

	/**
	 * Reads a list of enumeration constants, stored as their toInt() values.
	 */
	protected <T> T[] getEnums(PropertyId id, T[] constants) {
		int[] values = getInts(id);
		T[] ret = Arrays.copyOf(constants, values.length);
		for (int i = 0; i < values.length; ++i)
			ret[i] = Global.at(constants, values[i]);
		return ret;
	}
}
