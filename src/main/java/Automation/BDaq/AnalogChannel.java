/*
 * Binds a channel number to a shared settings object; every getter and setter passes that number
 * through, acting on that one channel.
 */
package Automation.BDaq;

/**
 * One analog channel of a control.
 */
public class AnalogChannel {
	private final IAnalogChannel m_impl;
	private final int m_channel;

	public AnalogChannel(IAnalogChannel impl, int ch) {
		m_impl = impl;
		m_channel = ch;
	}

	public int getChannel() { return m_channel; }

	public ValueRange getValueRange() { return m_impl.getValueRange(m_channel); }

	public void setValueRange(ValueRange value) throws Exception { m_impl.setValueRange(m_channel, value); }
}
