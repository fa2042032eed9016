package Automation.BDaq;

/**
 * The arguments of a buffered analog output event: where in the buffer the data of the event start,
 * and how many samples they are.
 */
public class BfdAoEventArgs {
	public static final BfdAoEventArgs Empty = new BfdAoEventArgs(0, 0);

	public int Offset;
	public int Count;

	public BfdAoEventArgs(int offset, int count) {
		Offset = offset;
		Count = count;
	}
}
