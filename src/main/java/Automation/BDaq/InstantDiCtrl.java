package Automation.BDaq;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The instant digital input class represents an instant digital input
 * control.
 * Remarks: Besides reading the instant values of the digital input,
 * this control supports event-driven snapping on channel
 * Interrupt(DIINT), port Change-of-state(DI COS) and port
 * Pattern-match(DI PMT) events. Once an enabled event is triggered,
 * the instant values of the digital input ports are read back and
 * delivered to the registered listeners.
 */

public class InstantDiCtrl extends DiCtrlBase {
	////////////////////////////////////////////////////////////////////////////
	// Nested declares
	////////////////////////////////////////////////////////////////////////////
	private final class DiintChannelImpl implements IDiintChannel
	{
		@Override
		public boolean getIntEnabled(int ch){
			return m_intEn[ch];
		}

		@Override
		public void setIntEnabled(int ch, boolean value) throws Exception{
			if(!CanEditProperty()){
				throw new Exception("Property value cannot be edited at present!");
			}
			// Unlike the other setters this one does not write to the hardware; the value is used
			// by SnapStart.
			m_intEn[ch] = value;
		}

		@Override
		public ActiveSignal getIntTrigEdge(int ch){
			return Global.toActiveSignal(m_trigEdge[ch]);
		}

		@Override
		public void setIntTrigEdge(int ch, ActiveSignal value) throws Exception{
			if(!CanEditProperty()){
				throw new Exception("Property value cannot be edited at present!");
			}
			m_trigEdge[ch] = (byte)value.toInt();
			UpdateHardware(PropertyId.CFG_DiintTriggerEdgeOfChannels);
		}

		@Override
		public boolean getGated(int ch){
			return m_intGate[ch] != 0;
		}

		@Override
		public void setGated(int ch, boolean value) throws Exception{
			if(!CanEditProperty()){
				throw new Exception("Property value cannot be edited at present!");
			}
			byte [] gates = m_features.getDiintGateOfChannels();
			// Gating can only be set on channels the device reports as gate-capable; any other
			// channel throws ErrorFuncNotSpted.
			if(gates != null && gates[ch] != 0){
				m_intGate[ch] = value ? (byte)1 : 0;
				UpdateHardware(PropertyId.CFG_DiintGateEnabledChannels);
			}else{
				throw new Exception(ErrorCode.ErrorFuncNotSpted.toString());
			}
		}
	}

	private final class DiCosintPortImpl implements IDiCosintPort
	{
		@Override
		public byte getMask(int port){
			int enabledCHs = 0;
			// Channel enable flags are stored one byte per channel, eight channels per port, so
			// port p covers channels p*8 to p*8+7. A port beyond the array gives mask 0 instead of
			// failing.
			if(port < m_cosintEn.length/8){
				for(int i = 0; i < 8; ++i){
					if(m_cosintEn[port*8+i] != 0){
						enabledCHs |= (1<<i);
					}
				}
			}
			return (byte)enabledCHs;
		}

		@Override
		public void setMask(int port, byte value) throws Exception{
			if(!CanEditProperty()){
				throw new Exception("Property value cannot be edited at present!");
			}
			if(port < m_cosintEn.length/8){
				for(int i = 0; i < 8; ++i){
					// Bit i of the mask enables channel port*8+i; for example, port 1 with mask
					// 0x05 enables channels 8 and 10 and clears the other six.
					m_cosintEn[port * 8 + i] = (byte)((value>>i)&1);
				}
				UpdateHardware(PropertyId.CFG_DiCosintEnabledChannels);
			}else{
				throw new Exception(ErrorCode.ErrorParamOutOfRange.toString());
			}
		}
	}

	private final class DiPmintPortImpl implements IDiPmintPort
	{
		@Override
		public byte getMask(int port){
			int enabledCHs = 0;
			if(port < m_pmintEn.length/8){
				for(int i = 0; i < 8; ++i){
					if(m_pmintEn[port*8+i] != 0){
						enabledCHs |= (1<<i);
					}
				}
			}
			return (byte)enabledCHs;
		}

		@Override
		public void setMask(int port, byte value) throws Exception{
			if(!CanEditProperty()){
				throw new Exception("Property value cannot be edited at present!");
			}
			if(port < m_pmintEn.length/8){
				for(int i = 0; i < 8; ++i){
					m_pmintEn[port * 8 + i] = (byte)((value>>i)&1);
				}
				UpdateHardware(PropertyId.CFG_DiPmintEnabledChannels);
			}else{
				throw new Exception(ErrorCode.ErrorParamOutOfRange.toString());
			}
		}

		@Override
		public byte getPattern(int port){
			return m_pmValue[port];
		}

		@Override
		public void setPattern(int port, byte value) throws Exception{
			if(!CanEditProperty()){
				throw new Exception("Property value cannot be edited at present!");
			}
			m_pmValue[port] = value;
			UpdateHardware(PropertyId.CFG_DiPmintValueOfPorts);
		}
	}

	/**
	 * One entry per registered event id: the source channel or port, the native buffer that
	 * DiSnapStart fills, and the listener group to notify.
	 */
	private final class DiSnapEventEntry{
		public EventId EventId;
		public int EventSrc;
		public NativeBuffer	DataPtr;
		public DiSnapEventDelegate Handler;
	}

	private final class NativeDiSnapEventHandler implements NativeEventHandler{
		@Override
		public void OnNativeEvent(EventId id){
			DiSnapEventEntry entry = null;
			// The lock covers only the lookup; listeners run outside it, so a handler may call
			// SnapStop without holding m_snapEvents.
			synchronized(m_snapEvents){
				entry = m_snapEvents.get(id);
			}

			// Events with no entry in m_snapEvents are ignored and their flag is left alone.
			if(entry != null){
				// m_canFire is false while SnapStart is registering events and after SnapStop, so
				// events arriving then are not delivered. The flag is still cleared below so the
				// event can fire again.
				if(m_canFire){
					//Read snapped data and fire data change event to clients
					entry.DataPtr.Read(m_snappedData, 0, m_snappedData.length);
					entry.Handler.fireEvent(InstantDiCtrl.this, new DiSnapEventArgs(entry.EventSrc, m_snappedData));
				}
				getModule().Event.ClearFlag(id, 0, 0);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Member variables declare
	////////////////////////////////////////////////////////////////////////////
	private DiintChannel[] m_intCh;
	private DiCosintPort[] m_cosPort;
	private DiPmintPort[] m_pmPort;

	private byte []	m_trigEdge;
	private byte []	m_intGate;
	private boolean []	m_intEn;

	protected byte []	m_cosintEn;
	protected byte []	m_pmintEn;
	private byte [] m_pmValue;

    private DiSnapEventDelegate         m_diintOfChan = new DiSnapEventDelegate();
    private DiSnapEventDelegate         m_cosintOfPort = new DiSnapEventDelegate();
    private DiSnapEventDelegate         m_pmintOfPort = new DiSnapEventDelegate();
    private boolean                     m_canFire;

    private HashMap<EventId, DiSnapEventEntry> m_snapEvents = new HashMap<EventId, DiSnapEventEntry>();
    private NativeDiSnapEventHandler           m_nativeHandler = new NativeDiSnapEventHandler();

    private byte []                             m_snappedData;

	////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructs an instant digital input object
	 */
	public InstantDiCtrl() {
		super();
	}

	////////////////////////////////////////////////////////////////////////////
	// public methods and defines
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the interrupting channels of the instant digital input
	 * @return The array of interrupting channels of the instant digital input
	 */
	public DiintChannel[] getDiintChannels(){
		// Returns null before initialization or when the device has no channel interrupt support.
		if(!getInitialized() || !m_features.getDiintSupported()){
			return null;
		}

		// The channel list is built once and cached until DeinitializeControl clears it. It holds
		// only channels whose capability byte is nonzero and may be empty.
		if(m_intCh == null){
			DiintChannelImpl impl = new DiintChannelImpl();
			ArrayList<DiintChannel> sptedCHs = new ArrayList<DiintChannel>(16);
			byte [] caps = m_features.getDiintOfChannels();
			for(int i=0; i<caps.length; ++i){
				if(caps[i] != 0){
					sptedCHs.add(new DiintChannel(impl, i));
				}
			}
			m_intCh = new DiintChannel[sptedCHs.size()];
			sptedCHs.toArray(m_intCh);
		}

		return m_intCh;
	}

	/**
	 * Get the ports of the digital input with change-of-state interrupt function.
	 * @return the array of change-of-state interrupting ports.
	 */
	public DiCosintPort[] getDiCosintPorts(){
		if(!getInitialized() || !m_features.getDiCosintSupported()){
			return null;
		}

		if(m_cosPort == null){
			DiCosintPortImpl impl = new DiCosintPortImpl();
			ArrayList<DiCosintPort> sptedPorts = new ArrayList<DiCosintPort>();
			byte [] caps = m_features.getDiCosintOfPorts();
			for(int i=0; i<caps.length; ++i){
				if(caps[i] != 0){
					sptedPorts.add(new DiCosintPort(impl, i));
				}
			}
			m_cosPort = new DiCosintPort[sptedPorts.size()];
			sptedPorts.toArray(m_cosPort);
		}

		return m_cosPort;
	}

	/**
	 * Get all the ports of the digital input with pattern-match interrupt
	 * function.
	 * @return the array of pattern-match interrupting ports
	 */
	public DiPmintPort[] getDiPmintPorts(){
		if(!getInitialized() || !m_features.getDiPmintSupported()){
			return null;
		}

		if(m_pmPort == null){
			DiPmintPortImpl impl = new DiPmintPortImpl();
			ArrayList<DiPmintPort> sptedPorts = new ArrayList<DiPmintPort>();
			byte [] caps = m_features.getDiPmintOfPorts();
			for(int i=0; i<caps.length; ++i){
				if(caps[i] != 0){
					sptedPorts.add(new DiPmintPort(impl, i));
				}
			}
			m_pmPort = new DiPmintPort[sptedPorts.size()];
			sptedPorts.toArray(m_pmPort);
		}

		return m_pmPort;
	}

	/**
	 * Read the state of a single port
	 * @param port is the digital port to read.
	 * @param data receives the returned port value.
	 * @return the error code of this operation.
	 */
	public ErrorCode Read(int port, ByteByRef data){
		return (((BDaqDio)getModule()).DiRead(port, data));
	}

	/**
	 * Read states from one or more contiguous ports
	 * @param portStart is the start digital port.
	 * @param portCount is the number of ports you want to read.
	 * @param data is used to save the returned data array.
	 * @return the error code of this operation.
	 */
	public ErrorCode Read(int portStart, int portCount, byte[] data){
		return (((BDaqDio)getModule()).DiRead(portStart, portCount, data));
	}

	/**
	 * Start digital input snap.
	 * @return an error code indicate the operation status.
	 */
	public ErrorCode SnapStart(){
		// Returns ErrorFuncNotSpted when the device supports none of the three event kinds.
		if(!m_features.getDiintSupported()
				&& !m_features.getDiCosintSupported()
				&& !m_features.getDiPmintSupported()){

			return ErrorCode.ErrorFuncNotSpted;
		}

		// Firing stays off until every source is registered, and m_snappedData is reallocated to
		// one byte per port on each start.
		m_canFire = false;
		m_snappedData = new byte[m_features.getPortCount()];

		ErrorCode ret = ErrorCode.Success;
		if(m_features.getDiintSupported()){
			for(int i=0; i<m_features.getChannelCountMax(); ++i){
				// m_intEn is read only here, so changing a channel's interrupt enable takes effect
				// at the next SnapStart.
				if(m_intEn[i]){
					// Event ids are taken as consecutive after the first one; for example, channel
					// 3 maps to EvtDiintChannel000 + 3.
					EventId eventId = Global.toEventId(EventId.EvtDiintChannel000.toInt() + i);
					// A failure does not stop the loop; the remaining sources are still enabled
					// and the last error is returned.
					ErrorCode err = EnableDiSnap(eventId, i, m_diintOfChan);
					if(err != ErrorCode.Success){
						ret = err;
					}
				}
			}
		}
		if(m_features.getDiCosintSupported()){
			for(int i = 0; i < m_features.getPortCount(); ++i){
				if(IsPortParamValid(i, m_cosintEn)){
					EventId eventId = Global.toEventId(EventId.EvtDiCosintPort000.toInt() + i);
					ErrorCode err = EnableDiSnap(eventId, i, m_cosintOfPort);
					if(err != ErrorCode.Success){
						ret = err;
					}
				}
			}
		}
		if(m_features.getDiPmintSupported()){
			for(int i = 0; i < m_features.getPortCount(); ++i){
				if(IsPortParamValid(i, m_pmintEn)){
					EventId eventId = Global.toEventId(EventId.EvtDiPmintPort000.toInt() + i);
					ErrorCode err = EnableDiSnap(eventId, i, m_pmintOfPort);
					if(err != ErrorCode.Success){
						ret = err;
					}
				}
			}
		}

		m_canFire = true;
		return ret;
	}

	/**
	 * Stop digital input snap.
	 * @return An error code indicate the operation status.
	 */
	public ErrorCode SnapStop(){
		ErrorCode ret = ErrorCode.Success;
		// Firing is turned off before teardown so no listener is called while events are being
		// unregistered.
		m_canFire = false;

		synchronized(m_snapEvents){
			for(DiSnapEventEntry entry : m_snapEvents.values()){
				UnregisterNativeEvent(entry.EventId, m_nativeHandler);
				ErrorCode err = ((BDaqDio)getModule()).DiSnapStop(entry.EventId);
				if(err != ErrorCode.Success){
					ret = err;
				}
			}
			// The map is cleared even when some DiSnapStop calls fail; the last failure is
			// returned.
			m_snapEvents.clear();
		}

		return ret;
	}

	/**
	 * Add listener to the interrupt event of the instant digital input.
	 * @param listener
	 */
	public void addInterruptListener(DiSnapEventListener listener){
		if(listener != null){
			m_diintOfChan.add(listener);
		}
	}

	/**
	 * Remove the listener from the interrupt event of the
	 * instant digital input.
	 * @param listener
	 */
	public void removeInterruptListener(DiSnapEventListener listener){
		if(listener != null){
			m_diintOfChan.remove(listener);
		}
	}

	/**
	 * Add listener to the change-of-state interrupt event of the
	 * instant digital input.
	 * @param listener
	 */
	public void addChangeOfStateListener(DiSnapEventListener listener){
		if(listener != null){
			m_cosintOfPort.add(listener);
		}
	}

	/**
	 * Remove listener from the change-of-state interrupt event of the
	 * instant digital input.
	 * @param listener
	 */
	public void removeChangeOfStateListener(DiSnapEventListener listener){
		if(listener != null){
			m_cosintOfPort.remove(listener);
		}
	}

	/**
	 * Add listener to the pattern-match interrupt event of the instant
	 * digital input.
	 * @param listener
	 */
	public void addPatternMatchListener(DiSnapEventListener listener){
		if(listener != null){
			m_pmintOfPort.add(listener);
		}
	}

	/**
	 * Remove listener from the pattern-match interrupt event of the
	 * instant digital input.
	 * @param listener
	 */
	public void removePatternMatchListener(DiSnapEventListener listener){
		if(listener != null){
			m_pmintOfPort.remove(listener);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Non-public methods and defines
	////////////////////////////////////////////////////////////////////////////

	/*
	 * Actions on initializing the control
	 */
	@Override
	protected boolean InitializeControl() {
		if(!super.InitializeControl()){
			return false;
		}

		int portCount = m_features.getPortCount();
		int chanCount = m_features.getChannelCountMax();
		m_trigEdge = new byte[chanCount];
		getModule().Property.Get(PropertyId.CFG_DiintTriggerEdgeOfChannels, chanCount, m_trigEdge);

		m_intEn = new boolean[chanCount];
		// Channel interrupts start disabled whatever the hardware state, so SnapStart snaps no
		// channel until one is enabled.
		for(int i=0; i<chanCount; ++i){
			m_intEn[i] = false;
		}
		m_intGate = new byte[chanCount];
		getModule().Property.Get(PropertyId.CFG_DiintGateEnabledChannels, chanCount, m_intGate);

		// The COS and PM enable arrays are per channel, not per port; the port classes group them
		// in eights.
		m_cosintEn = new byte[chanCount];
		getModule().Property.Get(PropertyId.CFG_DiCosintEnabledChannels, chanCount, m_cosintEn);

		m_pmintEn = new byte[chanCount];
		getModule().Property.Get(PropertyId.CFG_DiPmintEnabledChannels, chanCount, m_pmintEn);

		m_pmValue = new byte[portCount];
		getModule().Property.Get(PropertyId.CFG_DiPmintValueOfPorts, portCount, m_pmValue);

		return true;
	}

	/*
	 * Actions when deinitialize the control
	 */
	@Override
	protected void DeinitializeControl() {
		// Snapping is stopped while the module is still available, before the base class
		// deinitializes it.
		SnapStop();

		m_intCh = null;
		m_cosPort = null;
		m_pmPort = null;
		m_trigEdge = null;
		m_intEn = null;
		m_intGate = null;
		m_cosintEn = null;
		m_pmintEn = null;
		m_pmValue = null;
		super.DeinitializeControl();
	}

	private ErrorCode EnableDiSnap(EventId eventId, int eventSrc, DiSnapEventDelegate handler){
		ErrorCode ret = ErrorCode.Success;
		synchronized(m_snapEvents){
			DiSnapEventEntry entry = m_snapEvents.get(eventId);
			// An event id that is already registered is left untouched and reports Success, so
			// calling SnapStart twice does not register it again.
			if(entry == null){
				ret = RegisterNativeEvent(eventId, m_nativeHandler);
				if(ret == ErrorCode.Success){
					NativeBuffer dataPtr = new NativeBuffer();
					ret = ((BDaqDio)getModule()).DiSnapStart(eventId, 0, m_features.getPortCount(), dataPtr);
					if(ret == ErrorCode.Success){
						entry = new DiSnapEventEntry();
						entry.EventId = eventId;
						entry.EventSrc = eventSrc;
						entry.Handler = handler;
						entry.DataPtr = dataPtr;
						// The entry is stored only after both the native registration and
						// DiSnapStart have succeeded.
						m_snapEvents.put(eventId, entry);

						// Any flag left from before the start is cleared so the first delivered
						// event is a new one.
						getModule().Event.ClearFlag(eventId, 0, 0);
					}else{
						UnregisterNativeEvent(eventId, m_nativeHandler);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Each call writes the whole array for the property, not only the changed element. Callers
	 * ignore the returned error code.
	 */
	private ErrorCode UpdateHardware(PropertyId id){
		switch(id){
		case CFG_DiintTriggerEdgeOfChannels:
			return getModule().Property.Set(id, m_trigEdge.length, m_trigEdge);

		case CFG_DiintGateEnabledChannels:
			return getModule().Property.Set(id, m_intGate.length, m_intGate);

		case CFG_DiCosintEnabledChannels:
			return getModule().Property.Set(id, m_cosintEn.length, m_cosintEn);

		case CFG_DiPmintEnabledChannels:
			return getModule().Property.Set(id, m_pmintEn.length, m_pmintEn);

		case CFG_DiPmintValueOfPorts:
			return getModule().Property.Set(id, m_pmValue.length, m_pmValue);

		default:
			// Only the five properties above are written; any other id reports ErrorPropNotSpted.
			return ErrorCode.ErrorPropNotSpted;
		}
	}

}
