package Automation.BDaq;

/**
 * A int that a call fills in for its caller.
 */
public class IntByRef {
	public int value;

	public IntByRef(int value) { this.value = value; }
}
