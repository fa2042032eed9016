package Automation.BDaq;

/**
 * Is told when buffered analog output signals an event.
 */
public interface BfdAoEventListener {
	void BfdAoEvent(Object sender, BfdAoEventArgs args);
}
