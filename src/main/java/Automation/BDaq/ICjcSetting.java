package Automation.BDaq;

/**
 * The cold junction compensation of thermocouple inputs.
 */
public interface ICjcSetting {
	int getCjcChannel();

	void setCjcChannel(int value) throws Exception;

	double getCjcValue();

	void setCjcValue(double value) throws Exception;
}
