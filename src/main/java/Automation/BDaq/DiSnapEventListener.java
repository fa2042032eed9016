package Automation.BDaq;

/**
 * Is told when a digital input interrupt snaps the input ports.
 */
public interface DiSnapEventListener {
	void DiSnapEvent(Object sender, DiSnapEventArgs args);
}
