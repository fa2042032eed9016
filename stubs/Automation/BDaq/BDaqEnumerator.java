/*
 * Stand-in for the device driver and hardware (see README.md): lists the plugged demo devices.
 */
package Automation.BDaq;

public final class BDaqEnumerator {
	private BDaqEnumerator() { }

	public interface EnumDeviceDelegate {
		/**
		 * Looks at one device; returning false ends the enumeration.
		 */
		boolean CheckDevice(EnumDeviceArgs args);
	}

	public static final class EnumDeviceArgs {
		public int DeviceNumber;
		public String Description;
		/**
		 * The device, opened read-only for the call.
		 */
		public BDaqDevice Device;
	}

	/**
	 * Calls the delegate with each plugged device that has a module of the type (any for DaqAny).
	 */
	public static ErrorCode EnumerateDevices(ModuleType type, EnumDeviceDelegate delegate) {
		for (DemoDevice board : DemoDevice.Plugged()) {
			if (board.Module(type, 0) == null)
				continue;
			BDaqDeviceByRef device = new BDaqDeviceByRef();
			if (BDaqDevice.Open(board.m_number, AccessMode.ModeRead, device) != ErrorCode.Success)
				continue;
			EnumDeviceArgs args = new EnumDeviceArgs();
			args.DeviceNumber = board.m_number;
			args.Description = board.m_description;
			args.Device = device.Get();
			boolean more = delegate.CheckDevice(args);
			device.Get().Close();
			if (!more)
				break;
		}
		return ErrorCode.Success;
	}
}
