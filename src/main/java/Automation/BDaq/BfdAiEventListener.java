package Automation.BDaq;

/**
 * Is told when buffered analog input signals an event.
 */
public interface BfdAiEventListener {
	void BfdAiEvent(Object sender, BfdAiEventArgs args);
}
