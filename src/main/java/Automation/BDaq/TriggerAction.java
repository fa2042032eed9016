package Automation.BDaq;

/**
 * What a trigger does to a buffered run.
 */
public enum TriggerAction {
	ActionNone,
	DelayToStart,
	DelayToStop;

	public int toInt() { return ordinal(); }
}
