package Automation.BDaq;

/**
 * Handles an event that the driver signals.
 */
public interface NativeEventHandler {
	void OnNativeEvent(EventId id);
}
