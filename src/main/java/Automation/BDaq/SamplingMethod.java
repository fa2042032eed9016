package Automation.BDaq;

/**
 * How a buffered function samples its channels: one after another, or all at once.
 */
public enum SamplingMethod {
	EqualTimeSwitch,
	Simultaneous
}
