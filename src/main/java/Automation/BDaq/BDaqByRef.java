package Automation.BDaq;

/**
 * The module that BDaqDevice.GetModule fills in for its caller.
 */
public interface BDaqByRef {
	BDaqModule Get();

	void Set(BDaqModule module);
}
