package Automation.BDaq;

/**
 * The clock that paces the scans of a burst-scan run, and the number of scans.
 */
public interface IScanClock extends IConvertClock {
	int getScanCount();

	void setScanCount(int value) throws Exception;
}
