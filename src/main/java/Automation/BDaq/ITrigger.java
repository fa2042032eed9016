/*
 * Every member takes a trigger tag first, so one implementation holds the source, edge, level,
 * action and delay count of several triggers.
 */
package Automation.BDaq;

/**
 * The settings of a trigger, by trigger tag.
 */
public interface ITrigger {
	SignalDrop getSource(int tag);

	void setSource(int tag, SignalDrop value) throws Exception;

	ActiveSignal getEdge(int tag);

	void setEdge(int tag, ActiveSignal value) throws Exception;

	double getLevel(int tag);

	void setLevel(int tag, double value) throws Exception;

	TriggerAction getAction(int tag);

	void setAction(int tag, TriggerAction value) throws Exception;

	int getDelayCount(int tag);

	void setDelayCount(int tag, int value) throws Exception;
}
