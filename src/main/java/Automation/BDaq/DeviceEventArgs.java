package Automation.BDaq;

/**
 * The arguments of a device event, which carries no data.
 */
public class DeviceEventArgs {
	public static final DeviceEventArgs Empty = new DeviceEventArgs();
}
