package Automation.BDaq;

/**
 * Conversions from the integers that devices store to the enumerations, and array searches.
 */
public final class Global {
	private Global() { }

	public static EventId toEventId(int value) { return at(EventId.values(), value); }

	public static AiSignalType toAiSignalType(int value) { return at(AiSignalType.values(), value); }

	public static BurnoutRetType toBurnoutRetType(int value) { return at(BurnoutRetType.values(), value); }

	public static SignalDrop toSignalDrop(int value) { return at(SignalDrop.values(), value); }

	public static ActiveSignal toActiveSignal(int value) { return at(ActiveSignal.values(), value); }

	public static TriggerAction toTriggerAction(int value) { return at(TriggerAction.values(), value); }

	/**
	 * Gives the index of value in array, or -1 when it is not there.
	 */
	public static <T> int indexOf(T[] array, T value) {
		for (int i = 0; i < array.length; ++i) {
			if (array[i] == value)
				return i;
		}
		return -1;
	}

	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; ++i) {
			if (array[i] == value)
				return i;
		}
		return -1;
	}

	/**
	 * Gives the enumeration constant whose toInt() is value, or null when there is none.
	 */
	static <T> T at(T[] values, int value) {
		return value >= 0 && value < values.length ? values[value] : null;
	}
}
