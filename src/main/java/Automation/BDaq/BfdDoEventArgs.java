package Automation.BDaq;

/**
 * The arguments of a buffered digital output event: where in the buffer the data of the event start,
 * and how many samples they are.
 */
public class BfdDoEventArgs {
	public static final BfdDoEventArgs Empty = new BfdDoEventArgs(0, 0);

	public int Offset;
	public int Count;

	public BfdDoEventArgs(int offset, int count) {
		Offset = offset;
		Count = count;
	}
}
