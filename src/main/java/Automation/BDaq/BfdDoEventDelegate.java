package Automation.BDaq;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one event. A listener may remove itself while it is called.
 */
public class BfdDoEventDelegate extends CopyOnWriteArrayList<BfdDoEventListener> {
	private static final long serialVersionUID = 1L;

	public void fireEvent(Object sender, BfdDoEventArgs args) {
		for (BfdDoEventListener listener : this)
			listener.BfdDoEvent(sender, args);
	}
}
