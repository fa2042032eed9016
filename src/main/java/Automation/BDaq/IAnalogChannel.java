package Automation.BDaq;

/**
 * The settings of analog channels, by channel number.
 */
public interface IAnalogChannel {
	ValueRange getValueRange(int ch);

	void setValueRange(int ch, ValueRange value) throws Exception;
}
