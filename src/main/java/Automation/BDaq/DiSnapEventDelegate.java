package Automation.BDaq;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one event. A listener may remove itself while it is called.
 */
public class DiSnapEventDelegate extends CopyOnWriteArrayList<DiSnapEventListener> {
	private static final long serialVersionUID = 1L;

	public void fireEvent(Object sender, DiSnapEventArgs args) {
		for (DiSnapEventListener listener : this)
			listener.DiSnapEvent(sender, args);
	}
}
