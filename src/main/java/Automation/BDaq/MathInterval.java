package Automation.BDaq;

/**
 * A closed interval of values.
 */
public class MathInterval {
	public double Min;
	public double Max;

	public MathInterval(double min, double max) {
		Min = min;
		Max = max;
	}
}
