package Automation.BDaq;

/**
 * The edge on which a trigger or an interrupt is active.
 */
public enum ActiveSignal {
	RisingEdge,
	FallingEdge;

	public int toInt() { return ordinal(); }
}
