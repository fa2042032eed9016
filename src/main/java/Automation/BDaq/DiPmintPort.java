package Automation.BDaq;

/**
 * A digital input port that raises an interrupt when its enabled channels come to match a pattern.
 */
public class DiPmintPort {
	private final IDiPmintPort m_impl;
	private final int m_port;

	public DiPmintPort(IDiPmintPort impl, int port) {
		m_impl = impl;
		m_port = port;
	}

	public int getPort() { return m_port; }

	public byte getMask() { return m_impl.getMask(m_port); }

	public void setMask(byte value) throws Exception { m_impl.setMask(m_port, value); }

	public byte getPattern() { return m_impl.getPattern(m_port); }

	public void setPattern(byte value) throws Exception { m_impl.setPattern(m_port, value); }
}
