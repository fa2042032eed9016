package Automation.BDaq;

/**
 * A short that a call fills in for its caller.
 */
public class ShortByRef {
	public short value;

	public ShortByRef(short value) { this.value = value; }
}
