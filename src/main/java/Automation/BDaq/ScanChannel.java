/*
 * Wraps an IScanChannel and passes each get and set of start, count, samples and interval count
 * straight to it. Any check on a value, and any exception it throws, comes from the wrapped
 * object. ScanPort reuses this class for digital ports.
 */
package Automation.BDaq;

/**
 * The scan channels of a buffered control.
 */
public class ScanChannel {
	private final IScanChannel m_impl;

	public ScanChannel(IScanChannel impl) { m_impl = impl; }

	public int getStart() { return m_impl.getStart(); }

	public void setStart(int value) throws Exception { m_impl.setStart(value); }

	public int getCount() { return m_impl.getCount(); }

	public void setCount(int value) throws Exception { m_impl.setCount(value); }

	public int getSamples() { return m_impl.getSamples(); }

	public void setSamples(int value) throws Exception { m_impl.setSamples(value); }

	public int getIntervalCount() { return m_impl.getIntervalCount(); }

	public void setIntervalCount(int value) throws Exception { m_impl.setIntervalCount(value); }
}
