package Automation.BDaq;

/**
 * The state of a buffered control.
 */
public enum ControlState {
	Idle,
	Ready,
	Running,
	Stopped
}
