package Automation.BDaq;

/**
 * What a channel returns when a burnout of its thermocouple is detected.
 */
public enum BurnoutRetType {
	Current,
	ParticularValue;

	public int toInt() { return ordinal(); }
}
