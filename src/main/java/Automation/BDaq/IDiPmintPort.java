package Automation.BDaq;

/**
 * The pattern-match interrupt settings of digital input ports, by port number.
 */
public interface IDiPmintPort {
	byte getMask(int port);

	void setMask(int port, byte value) throws Exception;

	byte getPattern(int port);

	void setPattern(int port, byte value) throws Exception;
}
