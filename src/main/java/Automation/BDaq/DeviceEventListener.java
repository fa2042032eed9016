package Automation.BDaq;

/**
 * Is told when a device is removed, reconnected or has a property changed.
 */
public interface DeviceEventListener {
	void DeviceEvent(Object sender, DeviceEventArgs args);
}
