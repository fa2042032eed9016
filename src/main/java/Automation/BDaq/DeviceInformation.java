package Automation.BDaq;

/**
 * Tells which device a control opens, how, and which of its modules it uses. A description, when
 * set, is used before the number.
 */
public class DeviceInformation implements Cloneable {
	public int DeviceNumber;
	public String Description;
	public AccessMode DeviceMode = AccessMode.ModeWrite;
	public int ModuleIndex;

	public DeviceInformation(int deviceNumber) {
		DeviceNumber = deviceNumber;
	}

	@Override
	public DeviceInformation clone() {
		try {
			return (DeviceInformation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
