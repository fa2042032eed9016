package Automation.BDaq;

/**
 * The scan ports of a buffered digital control.
 */
public class ScanPort extends ScanChannel {
	public ScanPort(IScanPort impl) { super(impl); }
}
