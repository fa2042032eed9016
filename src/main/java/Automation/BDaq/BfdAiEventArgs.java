package Automation.BDaq;

/**
 * The arguments of a buffered analog input event: where in the buffer the data of the event start,
 * and how many samples they are.
 */
public class BfdAiEventArgs {
	public static final BfdAiEventArgs Empty = new BfdAiEventArgs(0, 0);

	public int Offset;
	public int Count;

	public BfdAiEventArgs(int offset, int count) {
		Offset = offset;
		Count = count;
	}
}
