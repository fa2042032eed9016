package Automation.BDaq;

/**
 * The change-of-state interrupt settings of digital input ports, by port number.
 */
public interface IDiCosintPort {
	byte getMask(int port);

	void setMask(int port, byte value) throws Exception;
}
