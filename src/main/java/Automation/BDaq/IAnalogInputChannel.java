/*
 * Every member takes the channel number first, so one implementation serves all channels;
 * AnalogInputChannel fixes that number for a single channel.
 */
package Automation.BDaq;

/**
 * The settings of analog input channels, by channel number.
 */
public interface IAnalogInputChannel extends IAnalogChannel {
	AiSignalType getSignalType(int ch);

	void setSignalType(int ch, AiSignalType type) throws Exception;

	boolean IsBurnoutDetectSpted(int ch);

	BurnoutRetType getBurnoutRetType(int ch);

	void setBurnoutRetType(int ch, BurnoutRetType type) throws Exception;

	double getBurnoutRetValue(int ch);

	void setBurnoutRetValue(int ch, double value) throws Exception;
}
