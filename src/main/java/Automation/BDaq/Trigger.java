/*
 * Passes each trigger property (source, edge, level, action and delay count) to an ITrigger. Every
 * call includes the tag fixed at construction, which selects the trigger the ITrigger acts on.
 * Setters let the implementation's exceptions through.
 */
package Automation.BDaq;

/**
 * A trigger of a buffered control.
 */
public class Trigger {
	private final ITrigger m_impl;
	/**
	 * Set once in the constructor, and the first argument of every ITrigger call.
	 */
	private final int m_tag;

	public Trigger(ITrigger impl, int tag) {
		m_impl = impl;
		m_tag = tag;
	}

	public SignalDrop getSource() { return m_impl.getSource(m_tag); }

	public void setSource(SignalDrop value) throws Exception { m_impl.setSource(m_tag, value); }

	public ActiveSignal getEdge() { return m_impl.getEdge(m_tag); }

	public void setEdge(ActiveSignal value) throws Exception { m_impl.setEdge(m_tag, value); }

	public double getLevel() { return m_impl.getLevel(m_tag); }

	public void setLevel(double value) throws Exception { m_impl.setLevel(m_tag, value); }

	public TriggerAction getAction() { return m_impl.getAction(m_tag); }

	public void setAction(TriggerAction value) throws Exception { m_impl.setAction(m_tag, value); }

	public int getDelayCount() { return m_impl.getDelayCount(m_tag); }

	public void setDelayCount(int value) throws Exception { m_impl.setDelayCount(m_tag, value); }
}
