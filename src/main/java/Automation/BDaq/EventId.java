package Automation.BDaq;

/**
 * The events of devices and modules. The three device events come first and in this order, and
 * each run of channel or port events is consecutive.
 */
public enum EventId {
	EvtDeviceRemoved,
	EvtDeviceReconnected,
	EvtPropertyChanged,
	EvtBufferedAiDataReady,
	EvtBufferedAiOverrun,
	EvtBufferedAiCacheOverflow,
	EvtBufferedAiStopped,
	EvtBufferedAoDataTransmitted,
	EvtBufferedAoUnderrun,
	EvtBufferedAoCacheEmptied,
	EvtBufferedAoTransStopped,
	EvtBufferedAoStopped,
	EvtBufferedDoDataTransmitted,
	EvtBufferedDoUnderrun,
	EvtBufferedDoCacheEmptied,
	EvtBufferedDoTransStopped,
	EvtBufferedDoStopped,
	EvtDiintChannel000,
	EvtDiintChannel001,
	EvtDiCosintPort000,
	EvtDiCosintPort001,
	EvtDiPmintPort000,
	EvtDiPmintPort001;

	public int toInt() { return ordinal(); }
}
