package Automation.BDaq;

/**
 * A byte that a call fills in for its caller.
 */
public class ByteByRef {
	public byte value;

	public ByteByRef(byte value) { this.value = value; }
}
