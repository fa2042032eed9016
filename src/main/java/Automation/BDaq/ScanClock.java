package Automation.BDaq;

/**
 * The scan clock of a buffered control.
 */
public class ScanClock extends ConvertClock {
	private final IScanClock m_impl;

	public ScanClock(IScanClock impl) {
		super(impl);
		m_impl = impl;
	}

	public int getScanCount() { return m_impl.getScanCount(); }

	public void setScanCount(int value) throws Exception { m_impl.setScanCount(value); }
}
