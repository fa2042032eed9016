/*
 * Binds a channel number to the shared interrupt settings object and forwards each read and write
 * for that channel to it, unchanged.
 */
package Automation.BDaq;

/**
 * A digital input channel that can raise an interrupt.
 */
public class DiintChannel {
	private final IDiintChannel m_impl;
	private final int m_channel;

	public DiintChannel(IDiintChannel impl, int ch) {
		m_impl = impl;
		m_channel = ch;
	}

	public int getChannel() { return m_channel; }

	public boolean getIntEnabled() { return m_impl.getIntEnabled(m_channel); }

	/**
	 * Setters declare Exception, so a setting the object refuses reaches the caller as a thrown
	 * exception.
	 */
	public void setIntEnabled(boolean value) throws Exception { m_impl.setIntEnabled(m_channel, value); }

	public ActiveSignal getIntTrigEdge() { return m_impl.getIntTrigEdge(m_channel); }

	public void setIntTrigEdge(ActiveSignal value) throws Exception { m_impl.setIntTrigEdge(m_channel, value); }

	public boolean getGated() { return m_impl.getGated(m_channel); }

	public void setGated(boolean value) throws Exception { m_impl.setGated(m_channel, value); }
}
