package Automation.BDaq;

/**
 * The interrupt settings of digital input channels, by channel number.
 */
public interface IDiintChannel {
	boolean getIntEnabled(int ch);

	void setIntEnabled(int ch, boolean value) throws Exception;

	ActiveSignal getIntTrigEdge(int ch);

	void setIntTrigEdge(int ch, ActiveSignal value) throws Exception;

	boolean getGated(int ch);

	void setGated(int ch, boolean value) throws Exception;
}
