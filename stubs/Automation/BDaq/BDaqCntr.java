/*
 * Stand-in for the device driver and hardware (see README.md): a counter module; the demo devices
 * have none.
 */
package Automation.BDaq;

public class BDaqCntr extends BDaqModule {
	public BDaqCntr(int handle) {
		super(handle, ModuleType.DaqCounter);
	}
}
