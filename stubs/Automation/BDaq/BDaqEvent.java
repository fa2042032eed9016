/*
 * Stand-in for the device driver and hardware (see README.md): the events of a demo device.
 */
package Automation.BDaq;

/**
 * The events of an open device and its modules. Statuses and flags are the device's.
 */
public class BDaqEvent {
	private final BDaqDevice m_open;

	BDaqEvent(BDaqDevice open) {
		m_open = open;
	}

	public ErrorCode GetHandle(EventId id, WaitHandle handle) {
		handle.setHandle(m_open.EventHandle(id));
		return handle.getHandle() == 0 ? ErrorCode.ErrorDeviceNotOpened : ErrorCode.Success;
	}

	public int GetStatus(EventId id) {
		return GetStatus(id, new IntByRef(0));
	}

	/**
	 * Gives the event's count and, in offset, where in the buffer it applies.
	 */
	public int GetStatus(EventId id, IntByRef offset) {
		return m_open.m_board.GetStatus(id, offset);
	}

	/**
	 * Clears the event's flag; for the data events, count samples are consumed or refilled.
	 */
	public ErrorCode ClearFlag(EventId id, int count, int reserved) {
		return m_open.m_board.ClearFlag(id, count);
	}
}
