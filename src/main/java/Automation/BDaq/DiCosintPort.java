package Automation.BDaq;

/**
 * A digital input port that raises an interrupt when one of its enabled channels changes.
 */
public class DiCosintPort {
	private final IDiCosintPort m_impl;
	private final int m_port;

	public DiCosintPort(IDiCosintPort impl, int port) {
		m_impl = impl;
		m_port = port;
	}

	public int getPort() { return m_port; }

	public byte getMask() { return m_impl.getMask(m_port); }

	public void setMask(byte value) throws Exception { m_impl.setMask(m_port, value); }
}
