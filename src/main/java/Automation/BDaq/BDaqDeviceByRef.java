package Automation.BDaq;

/**
 * The device that BDaqDevice.Open fills in for its caller.
 */
public class BDaqDeviceByRef {
	private BDaqDevice m_device;

	public BDaqDevice Get() { return m_device; }

	public void Set(BDaqDevice device) { m_device = device; }
}
