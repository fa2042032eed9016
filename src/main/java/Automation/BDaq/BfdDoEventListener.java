package Automation.BDaq;

/**
 * Is told when buffered digital output signals an event.
 */
public interface BfdDoEventListener {
	void BfdDoEvent(Object sender, BfdDoEventArgs args);
}
