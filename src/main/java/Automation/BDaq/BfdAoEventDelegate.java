package Automation.BDaq;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one event. A listener may remove itself while it is called.
 */
public class BfdAoEventDelegate extends CopyOnWriteArrayList<BfdAoEventListener> {
	private static final long serialVersionUID = 1L;

	public void fireEvent(Object sender, BfdAoEventArgs args) {
		for (BfdAoEventListener listener : this)
			listener.BfdAoEvent(sender, args);
	}
}
