/*
 * Extends the per-channel view with input settings, keeping its own typed reference to the same
 * settings object so it can reach the calls IAnalogChannel lacks.
 */
package Automation.BDaq;

/**
 * One analog input channel of a control.
 */
public class AnalogInputChannel extends AnalogChannel {
	/**
	 * Same object the base class holds, but typed as IAnalogInputChannel; the base keeps only the
	 * IAnalogChannel view.
	 */
	private final IAnalogInputChannel m_impl;

	public AnalogInputChannel(IAnalogInputChannel impl, int ch) {
		super(impl, ch);
		m_impl = impl;
	}

	public AiSignalType getSignalType() { return m_impl.getSignalType(getChannel()); }

	public void setSignalType(AiSignalType type) throws Exception { m_impl.setSignalType(getChannel(), type); }

	public boolean IsBurnoutDetectSpted() { return m_impl.IsBurnoutDetectSpted(getChannel()); }

	public BurnoutRetType getBurnoutRetType() { return m_impl.getBurnoutRetType(getChannel()); }

	public void setBurnoutRetType(BurnoutRetType type) throws Exception { m_impl.setBurnoutRetType(getChannel(), type); }

	public double getBurnoutRetValue() { return m_impl.getBurnoutRetValue(getChannel()); }

	public void setBurnoutRetValue(double value) throws Exception { m_impl.setBurnoutRetValue(getChannel(), value); }
}
