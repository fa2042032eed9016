package Automation.BDaq;

/**
 * The clock that paces the conversions of a buffered run.
 */
public interface IConvertClock {
	SignalDrop getSource();

	void setSource(SignalDrop value) throws Exception;

	double getRate();

	void setRate(double value) throws Exception;
}
