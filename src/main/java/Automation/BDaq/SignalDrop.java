package Automation.BDaq;

/**
 * The signal sources of clocks and triggers.
 */
public enum SignalDrop {
	SignalNone,
	SigInternalClock,
	SigExtDigTrigger0;

	public int toInt() { return ordinal(); }
}
