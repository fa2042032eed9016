package Automation.BDaq;

/**
 * A double that a call fills in for its caller.
 */
public class DoubleByRef {
	public double value;

	public DoubleByRef(double value) { this.value = value; }
}
