/*
 * Passes each source and rate read or write straight to the wrapped clock object, which may reject
 * a setting by throwing.
 */
package Automation.BDaq;

/**
 * The convert clock of a buffered control.
 */
public class ConvertClock {
	private final IConvertClock m_impl;

	public ConvertClock(IConvertClock impl) { m_impl = impl; }

	public SignalDrop getSource() { return m_impl.getSource(); }

	public void setSource(SignalDrop value) throws Exception { m_impl.setSource(value); }

	public double getRate() { return m_impl.getRate(); }

	public void setRate(double value) throws Exception { m_impl.setRate(value); }
}
