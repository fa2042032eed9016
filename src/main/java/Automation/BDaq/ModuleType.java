package Automation.BDaq;

/**
 * The kinds of function module a device holds.
 */
public enum ModuleType {
	DaqAny,
	DaqAi,
	DaqAo,
	DaqDio,
	DaqCounter
}
