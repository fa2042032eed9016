package Automation.BDaq;

/**
 * The connection of an analog input channel.
 */
public enum AiSignalType {
	SingleEnded,
	Differential;

	public int toInt() { return ordinal(); }
}
