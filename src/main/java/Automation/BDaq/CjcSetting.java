/*
 * Forwards reads and writes of the cold junction channel and value straight to the settings object
 * it wraps, adding no checks of its own.
 */
package Automation.BDaq;

/**
 * The cold junction compensation of a control.
 */
public class CjcSetting {
	private final ICjcSetting m_impl;

	public CjcSetting(ICjcSetting impl) { m_impl = impl; }

	public int getCjcChannel() { return m_impl.getCjcChannel(); }

	public void setCjcChannel(int value) throws Exception { m_impl.setCjcChannel(value); }

	public double getCjcValue() { return m_impl.getCjcValue(); }

	public void setCjcValue(double value) throws Exception { m_impl.setCjcValue(value); }
}
