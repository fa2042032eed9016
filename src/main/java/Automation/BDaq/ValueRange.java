package Automation.BDaq;

/**
 * The value ranges of analog channels.
 */
public enum ValueRange {
	V_Neg10To10,
	V_Neg5To5,
	V_0To10,
	V_ExternalRefUnipolar,
	V_ExternalRefBipolar;

	public int toInt() { return ordinal(); }

	public static ValueRange lookup(int value) { return Global.at(values(), value); }
}
