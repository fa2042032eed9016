/*
 * Stand-in for the device driver and hardware (see README.md): a module of a demo device.
 */
package Automation.BDaq;

/**
 * A function module of an open device. Handle 0 stands for no device: every call then fails and
 * every status is 0.
 */
public class BDaqModule {
	public final BDaqProperty Property;
	public final BDaqEvent Event;

	final BDaqDevice m_open;

	protected BDaqModule(int handle, ModuleType type) {
		m_open = BDaqDevice.FromHandle(handle);
		Property = new BDaqProperty(m_open, type);
		Event = new BDaqEvent(m_open);
	}

	DemoDevice Board() {
		return m_open.m_board;
	}
}
