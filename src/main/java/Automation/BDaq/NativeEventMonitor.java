package Automation.BDaq;

import java.util.ArrayList;

/**
 * Waits on the event handles that controls register and calls their handlers. One daemon thread
 * does all the waiting and calling, so handlers run one at a time.
 */
public final class NativeEventMonitor {
	/**
	 * How long one wait lasts before the thread looks at the registrations again.
	 */
	private static final int WaitMillis = 20;
	private static final NativeEventMonitor s_instance = new NativeEventMonitor();

	private final ArrayList<Registration> m_registrations = new ArrayList<Registration>();

	private static final class Registration {
		final WaitHandle Handle;
		final EventId Id;
		final NativeEventHandler Handler;

		Registration(WaitHandle handle, EventId id, NativeEventHandler handler) {
			Handle = handle;
			Id = id;
			Handler = handler;
		}
	}

	private NativeEventMonitor() {
		Thread thread = new Thread(new Runnable() {
			public void run() { Dispatch(); }
		}, "NativeEventMonitor");
		thread.setDaemon(true);
		thread.start();
	}

	public static NativeEventMonitor getInstance() {
		return s_instance;
	}

	/**
	 * Calls handler with id whenever the event of handle is signalled. A handle and handler that
	 * are registered already stay registered once.
	 */
	public void RegisterEvent(WaitHandle handle, EventId id, NativeEventHandler handler) {
		synchronized (m_registrations) {
			if (Find(handle.getHandle(), handler) == null)
				m_registrations.add(new Registration(handle, id, handler));
		}
	}

	public void UnregisterEvent(WaitHandle handle, NativeEventHandler handler) {
		synchronized (m_registrations) {
			m_registrations.remove(Find(handle.getHandle(), handler));
		}
	}

	private Registration Find(int handle, NativeEventHandler handler) {
		for (Registration reg : m_registrations) {
			if (reg.Handle.getHandle() == handle && reg.Handler == handler)
				return reg;
		}
		return null;
	}

	private void Dispatch() {
		while (true) {
			WaitHandle[] handles;
			synchronized (m_registrations) {
				handles = new WaitHandle[m_registrations.size()];
				for (int i = 0; i < handles.length; ++i)
					handles[i] = m_registrations.get(i).Handle;
			}
			int index = WaitHandle.WaitAny(handles, WaitMillis);
			if (index < 0)
				continue;

			ArrayList<Registration> targets = new ArrayList<Registration>();
			synchronized (m_registrations) {
				for (Registration reg : m_registrations) {
					if (reg.Handle.getHandle() == handles[index].getHandle())
						targets.add(reg);
				}
			}
			for (Registration reg : targets) {
				try {
					reg.Handler.OnNativeEvent(reg.Id);
				} catch (RuntimeException e) {
					// A failing handler must not stop the delivery of all other events.
					e.printStackTrace();
				}
			}
		}
	}
}
