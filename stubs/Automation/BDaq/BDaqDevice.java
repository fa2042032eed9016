/*
 * Stand-in for the device driver and hardware (see README.md): an open of a demo device.
 */
package Automation.BDaq;

import java.util.HashMap;

/**
 * One open of a device. Its modules and events belong to this open.
 */
public class BDaqDevice {
	/**
	 * The open that the modules with handle 0 use: a device with no modules.
	 */
	private static final BDaqDevice s_none = new BDaqDevice(DemoDevice.None, true, 0);
	private static final HashMap<Integer, BDaqDevice> s_opens = new HashMap<Integer, BDaqDevice>();
	private static int s_lastHandle;

	public final BDaqProperty Property;
	public final BDaqEvent Event;

	final DemoDevice m_board;
	final boolean m_readOnly;
	private final int m_handle;

	private BDaqDevice(DemoDevice board, boolean readOnly, int handle) {
		m_board = board;
		m_readOnly = readOnly;
		m_handle = handle;
		Property = new BDaqProperty(this, ModuleType.DaqAny);
		Event = new BDaqEvent(this);
	}

	public static ErrorCode Open(int number, AccessMode mode, BDaqDeviceByRef device) {
		return Open(DemoDevice.Find(number, null), mode, device);
	}

	public static ErrorCode Open(String description, AccessMode mode, BDaqDeviceByRef device) {
		return Open(DemoDevice.Find(-1, description), mode, device);
	}

	private static ErrorCode Open(DemoDevice board, AccessMode mode, BDaqDeviceByRef device) {
		if (board == null)
			return ErrorCode.ErrorDeviceNotExist;
		synchronized (s_opens) {
			BDaqDevice open = new BDaqDevice(board, mode == AccessMode.ModeRead, ++s_lastHandle);
			s_opens.put(open.m_handle, open);
			board.Open(open, mode == AccessMode.ModeWriteWithReset);
			device.Set(open);
		}
		return ErrorCode.Success;
	}

	/**
	 * Gives the module of that type at that index; any type for DaqAny.
	 */
	public ErrorCode GetModule(ModuleType type, int index, BDaqByRef module) {
		ModuleType found = m_board.Module(type, index);
		if (found == null)
			return ErrorCode.ErrorFuncNotSpted;
		switch (found) {
		case DaqAi:  module.Set(new BDaqAi(m_handle));  break;
		case DaqAo:  module.Set(new BDaqAo(m_handle));  break;
		default:     module.Set(new BDaqDio(m_handle)); break;
		}
		return ErrorCode.Success;
	}

	public ErrorCode Close() {
		synchronized (s_opens) {
			s_opens.remove(m_handle);
		}
		m_board.Close(this);
		return ErrorCode.Success;
	}

	/**
	 * Gives the open that a module handle names; handle 0 and closed handles give one with no device.
	 */
	static BDaqDevice FromHandle(int handle) {
		synchronized (s_opens) {
			BDaqDevice open = s_opens.get(handle);
			return open == null ? s_none : open;
		}
	}

	/**
	 * Gives the handle of one of this open's events, 0 when there is no device.
	 */
	int EventHandle(EventId id) {
		return m_handle == 0 ? 0 : m_handle * 64 + id.ordinal() + 1;
	}
}
