package Automation.BDaq;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one event. A listener may remove itself while it is called.
 */
public class DeviceEventDelegate extends CopyOnWriteArrayList<DeviceEventListener> {
	private static final long serialVersionUID = 1L;

	public void fireEvent(Object sender, DeviceEventArgs args) {
		for (DeviceEventListener listener : this)
			listener.DeviceEvent(sender, args);
	}
}
