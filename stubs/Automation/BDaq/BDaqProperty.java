/*
 * Stand-in for the device driver and hardware (see README.md): the properties of a demo device.
 */
package Automation.BDaq;

/**
 * The properties of an open device (type DaqAny) or of one of its modules.
 */
public class BDaqProperty {
	private final BDaqDevice m_open;
	private final ModuleType m_type;

	BDaqProperty(BDaqDevice open, ModuleType type) {
		m_open = open;
		m_type = type;
	}

	public ErrorCode Get(PropertyId id, IntByRef data) {
		int[] value = { data.value };
		ErrorCode ret = Get(id, 1, value);
		data.value = value[0];
		return ret;
	}

	public ErrorCode Get(PropertyId id, DoubleByRef data) {
		double[] value = { data.value };
		ErrorCode ret = Get(id, 1, value);
		data.value = value[0];
		return ret;
	}

	public ErrorCode Get(PropertyId id, int count, int[] data) {
		return m_open.m_board.GetProperty(m_type, id, count, data);
	}

	public ErrorCode Get(PropertyId id, int count, byte[] data) {
		return m_open.m_board.GetProperty(m_type, id, count, data);
	}

	public ErrorCode Get(PropertyId id, int count, double[] data) {
		return m_open.m_board.GetProperty(m_type, id, count, data);
	}

	public ErrorCode Get(PropertyId id, int count, char[] data) {
		return m_open.m_board.GetProperty(m_type, id, count / 2, data);
	}

	/**
	 * Gives the size of the property in bytes, 0 when there is none.
	 */
	public int GetLength(PropertyId id) {
		return m_open.m_board.PropertyLength(m_type, id);
	}

	public ErrorCode Set(PropertyId id, int data) {
		return Set(id, 1, new int[] { data });
	}

	public ErrorCode Set(PropertyId id, double data) {
		return Set(id, 1, new double[] { data });
	}

	public ErrorCode Set(PropertyId id, int count, int[] data) {
		return m_open.m_board.SetProperty(m_open, m_type, id, count, data);
	}

	public ErrorCode Set(PropertyId id, int count, byte[] data) {
		return m_open.m_board.SetProperty(m_open, m_type, id, count, data);
	}

	public ErrorCode Set(PropertyId id, int count, double[] data) {
		return m_open.m_board.SetProperty(m_open, m_type, id, count, data);
	}
}
