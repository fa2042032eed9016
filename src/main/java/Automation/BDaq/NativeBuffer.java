package Automation.BDaq;

/**
 * The data buffer that a control hands to the driver. Its elements are 8, 16 or 32 bits wide and
 * are kept unsigned. Reads and writes start at the position that Seek sets, move it on, and wrap at
 * the buffer's end.
 */
public class NativeBuffer {
	private int[] m_data = new int[0];
	private int m_elementSize = 16;
	private int m_position;

	/**
	 * Gives the width of an element in bits.
	 */
	public int ElementSize() {
		return m_elementSize;
	}

	/**
	 * Gives the number of elements.
	 */
	public int Length() {
		return m_data.length;
	}

	public void Seek(int offset) {
		m_position = m_data.length == 0 ? 0 : offset % m_data.length;
	}

	public void Read(short[] data, int offset, int count) {
		for (int i = 0; i < count; ++i)
			data[offset + i] = (short) Next(0, false);
	}

	public void Read(int[] data, int offset, int count) {
		for (int i = 0; i < count; ++i)
			data[offset + i] = Next(0, false);
	}

	public void Read(byte[] data, int offset, int count) {
		for (int i = 0; i < count; ++i)
			data[offset + i] = (byte) Next(0, false);
	}

	public void Write(short[] data, int offset, int count) {
		for (int i = 0; i < count; ++i)
			Next(data[offset + i], true);
	}

	public void Write(int[] data, int offset, int count) {
		for (int i = 0; i < count; ++i)
			Next(data[offset + i], true);
	}

	public void Write(byte[] data, int offset, int count) {
		for (int i = 0; i < count; ++i)
			Next(data[offset + i], true);
	}

	/**
	 * Frees the elements.
	 */
	public void Clear() {
		m_data = new int[0];
		m_position = 0;
	}

	/**
	 * Sizes the buffer for the driver: length elements of elementSize bits, all 0.
	 */
	void Allocate(int length, int elementSize) {
		m_data = new int[length];
		m_elementSize = elementSize;
		m_position = 0;
	}

	/**
	 * Gives the element at index, for the driver; the position does not move.
	 */
	int Get(int index) {
		return m_data[index % m_data.length];
	}

	/**
	 * Sets the element at index, for the driver; the position does not move.
	 */
	void Set(int index, int value) {
		m_data[index % m_data.length] = Mask(value);
	}

	private int Mask(int value) {
		return m_elementSize == 32 ? value : value & ((1 << m_elementSize) - 1);
	}

	/**
	 * Reads the element at the position, or writes value there, and moves the position on.
	 */
	private int Next(int value, boolean write) {
		int[] data = m_data;
		if (data.length == 0)
			return 0;
		if (write)
			data[m_position] = Mask(value);
		int ret = data[m_position];
		m_position = (m_position + 1) % data.length;
		return ret;
	}
}
