package Automation.BDaq;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one event. A listener may remove itself while it is called.
 */
public class BfdAiEventDelegate extends CopyOnWriteArrayList<BfdAiEventListener> {
	private static final long serialVersionUID = 1L;

	public void fireEvent(Object sender, BfdAiEventArgs args) {
		for (BfdAiEventListener listener : this)
			listener.BfdAiEvent(sender, args);
	}
}
