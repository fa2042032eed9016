/*
 * Stand-in for the device driver and hardware (see README.md): the event handle of the demo driver.
 */
package Automation.BDaq;

import java.util.HashSet;

/**
 * A handle of a driver event. Signalling a handle sets it; a wait returns one set handle and
 * resets it.
 */
public class WaitHandle {
	private static final HashSet<Integer> s_signalled = new HashSet<Integer>();
	/**
	 * Where the next wait starts looking, so that a handle that is set all the time does not hide
	 * the others.
	 */
	private static int s_next;

	private int m_handle;

	/**
	 * Gives the handle number, 0 when there is no event.
	 */
	public int getHandle() {
		return m_handle;
	}

	void setHandle(int handle) {
		m_handle = handle;
	}

	static void Signal(int handle) {
		synchronized (s_signalled) {
			s_signalled.add(handle);
			s_signalled.notifyAll();
		}
	}

	/**
	 * Waits until one of the handles is set, resets it and gives its index, or -1 when the time is
	 * up first.
	 */
	public static int WaitAny(WaitHandle[] handles, int timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (s_signalled) {
			while (true) {
				for (int k = 0; k < handles.length; ++k) {
					int i = (s_next + k) % handles.length;
					if (s_signalled.remove(handles[i].m_handle)) {
						s_next = i + 1;
						return i;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return -1;
				try {
					s_signalled.wait(left);
				} catch (InterruptedException e) {
					return -1;
				}
			}
		}
	}
}
