package Automation.BDaq;

/**
 * Which channels a buffered run scans, how many samples each gets in the buffer, and how many make
 * a section.
 */
public interface IScanChannel {
	int getStart();

	void setStart(int value) throws Exception;

	int getCount();

	void setCount(int value) throws Exception;

	int getSamples();

	void setSamples(int value) throws Exception;

	int getIntervalCount();

	void setIntervalCount(int value) throws Exception;
}
