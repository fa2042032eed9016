/*
 * Runs a buffered digital-output operation on a module. Scan, convert-clock and trigger settings
 * are kept in fields, written to the module by Prepare, and then used to start, stop and release
 * the transfer. Setters on the inner ScanPortImpl, ConvertClockImpl and TriggerImpl refuse to run
 * while the operation is running, and each one drops the state to Idle so that the next Prepare
 * (called directly or through SetData) commits the settings again. The state moves from Idle to
 * Ready (Prepare), to Running (asynchronous start), to Stopped (noticed lazily by IsStateRunning),
 * and Release returns it to Idle. One native handler serves all five buffered-DO events: it reads
 * the module's event status, fires the matching delegate and clears the event flag.
 */
package Automation.BDaq;

public class BufferedDoCtrl extends DoCtrlBase
{
    // Fields
    private static final int tagTrigger0 = 0;
    /**
     * Buffer handed to BfdDoPrepare together with m_dataBufLen; SetData seeks and writes into it,
     * and Release clears it.
     */
    private NativeBuffer m_dataPtr = new NativeBuffer();
    /**
     * Total sample count across all scanned ports, fixed when Prepare runs. It is zero while
     * released, and SetData caps its write count to it.
     */
    private int m_dataBufLen = 0;
    private boolean m_streaming = false;
    /**
     * Set by SetData after it clears the data-transmitted flag with its own count. The native
     * handler resets it before firing listeners, so it can tell whether a listener refilled the
     * buffer during the callback.
     */
    private boolean m_dataTransedCleared = false;
    /**
     * Driven by Prepare, StartBfdDo, Release and the setters; IsStateRunning also changes it, from
     * Running to Stopped.
     */
    private ControlState m_ctlState = ControlState.Idle;

    /**
     * Interval count per port; Prepare multiplies it by the port count before writing it to the
     * module.
     */
    private int m_sectionPerPort;
    /**
     * Samples per port; Prepare multiplies it by the port count to size the buffer.
     */
    private int m_samplesPerPort;
    private int m_portStart;
    private int m_portCount;
    private ScanPort m_scanPort;

    private int m_cnvtClkSrc;
    private double m_cnvtClkRate;
    private ConvertClock m_cnvtClock;
    private int m_trigSrc;
    private int m_trigEdge;
    private double m_trigLevel;
    private int m_trigAction;
    /**
     * Delay kept per port. Under EqualTimeSwitch sampling the module holds the value multiplied by
     * the port count.
     */
    private int m_trigDelayPerPort;
    private Trigger m_trigger;

    private BfdDoEventDelegate m_dataTransmitted = new BfdDoEventDelegate();
    private BfdDoEventDelegate m_underrun = new BfdDoEventDelegate();
    private BfdDoEventDelegate m_cacheEmptied = new BfdDoEventDelegate();
    private BfdDoEventDelegate m_transStopped = new BfdDoEventDelegate();
    private BfdDoEventDelegate m_stopped = new BfdDoEventDelegate();

    /**
     * The same handler instance is registered for every buffered-DO event and dispatches on the
     * EventId it receives.
     */
    private NativeBfdDoEventHandler m_nativeHandler = new NativeBfdDoEventHandler();

    // Buffered DO Properties
    public NativeBuffer getBuffer(){
        return m_dataPtr;
}
    public int getBufferCapacity(){
        // Computed from the current settings, so it can differ from the prepared m_dataBufLen if
        // settings changed after Prepare; for example, 1024 samples per port over 2 ports gives
        // 2048.
        return m_samplesPerPort * m_portCount;
}
    public ControlState getState(){
    	// Called for its side effect: it turns Running into Stopped once the module reports the
    	// stopped event, so the returned state is up to date.
    	IsStateRunning();
        return m_ctlState;
}
    public boolean getStreaming(){
    	return m_streaming;
    }
    public void setStreaming(boolean value) throws Exception{
        if (IsStateRunning()){ throw new Exception(ErrorCode.ErrorFuncBusy.toString()); }
        m_streaming = value;
    }
    public ScanPort getScanPort() {
		// Created lazily and only when the device supports buffered DO; otherwise null is
		// returned.
		if(getFeatures().getBufferedDoSupported() && m_scanPort == null){
		    m_scanPort = new ScanPort(new ScanPortImpl());
		}
		return m_scanPort;
	}
    public ConvertClock getConvertClock() {
		if(getFeatures().getBufferedDoSupported() && m_cnvtClock == null){
		    m_cnvtClock = new ConvertClock(new ConvertClockImpl());
		}
		return m_cnvtClock;
	}
    public Trigger getTrigger(){
        if(getFeatures().getTriggerSupported() && m_trigger == null)
        {
            m_trigger = new Trigger(new TriggerImpl(), tagTrigger0);
        }
        return m_trigger;
}

    // Buffered DO Actions
    public ErrorCode Prepare(){
        ErrorCode ret;
        // A running operation reports busy. Ready or Stopped returns success without committing
        // again, so the settings are written to the module only from Idle.
        if (IsStateRunning()){
            ret = ErrorCode.ErrorFuncBusy;
        }else{
            if(IsStateReady()){
                ret = ErrorCode.Success;
            }else{ // Idle state
                // commit buffered data properties
                getModule().Property.Set(PropertyId.CFG_DoSectionDataCount, m_sectionPerPort * m_portCount);
                getModule().Property.Set(PropertyId.CFG_DoScanPortStart, m_portStart);
                getModule().Property.Set(PropertyId.CFG_DoScanPortCount, m_portCount);
                getModule().Property.Set(PropertyId.CFG_DoConvertClockSource, m_cnvtClkSrc);
                getModule().Property.Set(PropertyId.CFG_DoConvertClockRatePerPort, m_cnvtClkRate);

                if (getFeatures().getTriggerSupported()){
                    getModule().Property.Set(PropertyId.CFG_DoTriggerSource, m_trigSrc);
                    getModule().Property.Set(PropertyId.CFG_DoTriggerSourceEdge, m_trigEdge);
                    getModule().Property.Set(PropertyId.CFG_DoTriggerSourceLevel, m_trigLevel);
                    getModule().Property.Set(PropertyId.CFG_DoTriggerAction, m_trigAction);
                    // Under EqualTimeSwitch sampling the module's delay counts across all ports,
                    // so the per-port value is scaled up here and divided back down after reading.
                    if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch){
                        getModule().Property.Set(PropertyId.CFG_DoTriggerDelayCount, m_trigDelayPerPort * m_portCount);
                    }else{
                        getModule().Property.Set(PropertyId.CFG_DoTriggerDelayCount, m_trigDelayPerPort);
                    }
                }

                // get real properties after being committed
                m_portStart = GetIntProperty(PropertyId.CFG_DoScanPortStart);
                m_portCount = GetIntProperty(PropertyId.CFG_DoScanPortCount);
                m_cnvtClkRate = GetDblProperty(PropertyId.CFG_DoConvertClockRatePerPort);
                m_trigLevel = GetDblProperty(PropertyId.CFG_DoTriggerSourceLevel);
                m_trigDelayPerPort = GetIntProperty(PropertyId.CFG_DoTriggerDelayCount);
                if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch){
                    // For example, a read-back delay of 400 with 4 ports gives 100 per port.
                    m_trigDelayPerPort /= m_portCount;
                }

                // This length is passed to BfdDoPrepare and also caps SetData.
                m_dataBufLen = m_samplesPerPort * m_portCount;

                // perform buffered DO prepare
                ret = ((BDaqDio)getModule()).BfdDoPrepare(m_dataBufLen, m_dataPtr);
                // A failed prepare leaves the control Idle, so the next call tries the full commit
                // again.
                m_ctlState = (ret == ErrorCode.Success) ? ControlState.Ready : ControlState.Idle;
            }
        }
        return ret;
}
    public ErrorCode RunOnce(){
        // Single, synchronous pass; because async is false, StartBfdDo does not move the state to
        // Running.
        return StartBfdDo(false,false);
}
    public ErrorCode Start(){
        // Streaming forces asynchronous running inside StartBfdDo, whatever the async argument
        // says.
        return StartBfdDo(m_streaming, true);
}
    public ErrorCode Stop(int action){
        ErrorCode ret = ErrorCode.Success;
        // The state is not changed here; a Running control becomes Stopped when IsStateRunning
        // later sees the module's stopped event.
        if (!IsStateIdle()){
            ret = ((BDaqDio)getModule()).BfdDoStop(action);
        }
        return ret;
}
    public void Release(){
        // Releasing from Idle does nothing. Otherwise the state, buffer and length are reset
        // before the module resources are released.
        if (!IsStateIdle()){
            m_ctlState = ControlState.Idle;
            m_dataPtr.Clear();
            m_dataBufLen = 0;
            ((BDaqDio)getModule()).BfdDoRelease();
        }
}
    public ErrorCode SetData(int count, byte[] portData)
    {
        // Writing data while Idle prepares implicitly first, committing all pending settings and
        // sizing the buffer.
        if (IsStateIdle())
        {
            ErrorCode ret = Prepare();
            if (ret != ErrorCode.Success)
            {
                return ret;
            }
        }

        // An oversized count is cut to the buffer length; for example, 5000 with a 2048-sample
        // buffer writes 2048. Only after that is the caller's array checked against the count.
        if (count > m_dataBufLen) { count = m_dataBufLen; }
        if (portData.length < count) { return ErrorCode.ErrorBufferTooSmall; }

        IntByRef offset = new IntByRef(0);
        // The data-transmitted status supplies the offset that the buffer is positioned at before
        // the caller's data is written into it.
        getModule().Event.GetStatus(EventId.EvtBufferedDoDataTransmitted, offset);
        // The buffer is positioned at the offset reported by the data-transmitted status, so new
        // data lands where the module expects the next refill.
        m_dataPtr.Seek(offset.value);
        m_dataPtr.Write(portData, 0, count);
        // Marks the flag as already cleared, so the native handler, if this runs inside a
        // data-transmitted callback, skips its own zero-count clear.
        m_dataTransedCleared = true;
        getModule().Event.ClearFlag(EventId.EvtBufferedDoDataTransmitted, count, 0);
        return ErrorCode.Success;
}

    // Interface events
    public void addDataTransmittedListener(BfdDoEventListener listener)
	{
	    if(listener != null)
	    {
	        m_dataTransmitted.add(listener);
	        // Native registration happens on every add, not only the first, and stays tied to the
	        // single shared handler.
	        RegisterNativeEvent(EventId.EvtBufferedDoDataTransmitted, m_nativeHandler);
	    }
	}
	public void removeDataTransmittedListener(BfdDoEventListener listener)
	{
	    if(listener != null)
	    {
	        m_dataTransmitted.remove(listener);
	        // The native event is unregistered only once the last listener is gone.
	        if(m_dataTransmitted.isEmpty())
	            UnregisterNativeEvent(EventId.EvtBufferedDoDataTransmitted, m_nativeHandler);
	    }
	}


public void addUnderrunListener(BfdDoEventListener listener){

	if (listener != null){
	    m_underrun.add(listener);
	    // Same add pattern as data-transmitted: store the listener, then register the shared
	    // native handler for underrun.
	    RegisterNativeEvent(EventId.EvtBufferedDoUnderrun, m_nativeHandler);
	}
}
public void removeUnderrunListener(BfdDoEventListener listener){

	if (listener != null){
	    // The native underrun event stays registered while any listener remains.
	    m_underrun.remove(listener);
	    if (m_underrun.isEmpty()){
	    	UnregisterNativeEvent(EventId.EvtBufferedDoUnderrun, m_nativeHandler);
	    }
	}

}


public void addCacheEmptiedListener(BfdDoEventListener listener){

	if (listener != null){
	    m_cacheEmptied.add(listener);
	    // Cache-emptied listeners later receive BfdDoEventArgs.Empty rather than a count and
	    // offset.
	    RegisterNativeEvent(EventId.EvtBufferedDoCacheEmptied, m_nativeHandler);
	}

}
public void removeCacheEmptiedListener(BfdDoEventListener listener){
    if (listener != null){
        // The native cache-emptied event is unregistered only when no listeners are left.
        m_cacheEmptied.remove(listener);
        if (m_cacheEmptied.isEmpty()){
        	UnregisterNativeEvent(EventId.EvtBufferedDoCacheEmptied, m_nativeHandler);
        }
    }

}


public void addTransitStoppedListener(BfdDoEventListener listener){

	if (listener != null){
	    m_transStopped.add(listener);
	    // Transfer-stopped listeners get their count and offset from the data-transmitted status,
	    // not from their own event.
	    RegisterNativeEvent(EventId.EvtBufferedDoTransStopped, m_nativeHandler);
	}

}
public void removeTransitStoppedListener(BfdDoEventListener listener){

	if (listener != null){
	    // Unregistering follows the same last-listener rule as the other events.
	    m_transStopped.remove(listener);
	    if (m_transStopped.isEmpty()){
	        UnregisterNativeEvent(EventId.EvtBufferedDoTransStopped, m_nativeHandler);
	    }
	}

}


public void addStoppedListener(BfdDoEventListener listener){

	if (listener != null){
	    m_stopped.add(listener);
	    // Stopped listeners are also notified with data-transmitted status values; IsStateRunning
	    // polls the same stopped event separately.
	    RegisterNativeEvent(EventId.EvtBufferedDoStopped, m_nativeHandler);
	}

}
public void removeStoppedListener(BfdDoEventListener listener){

	if (listener != null){
	    // The native stopped event is unregistered only when its listener list becomes empty.
	    m_stopped.remove(listener);
	    if (m_stopped.isEmpty()){
	        UnregisterNativeEvent(EventId.EvtBufferedDoStopped, m_nativeHandler);
	    }
	}

}

    // Implementation: auxiliary methods
    protected ErrorCode StartBfdDo(boolean streaming, boolean async){
        // Starting requires a prior Prepare; an Idle control is rejected rather than prepared
        // automatically, unlike SetData.
        if (IsStateIdle()){
            return ErrorCode.ErrorFuncNotInited;
        }

        if (IsStateRunning()){
            return ErrorCode.ErrorFuncBusy;
        }

        ErrorCode ret;
		if(streaming){
			// Streaming always runs asynchronously through BfdDoRun, so the async flag is
			// overridden.
			async = true;
			ret = ((BDaqDio)getModule()).BfdDoRun();
		}
		else{
               ret = ((BDaqDio)getModule()).BfdDoRunOnce(async);
		}

        // Only a successful asynchronous start enters Running; a synchronous run-once returns with
        // the state still Ready or Stopped.
        if((async) && (ret == ErrorCode.Success)){
            m_ctlState = ControlState.Running;
        }
        return ret;
}

    // Overrides
    @Override
    protected boolean IsSuitable(BDaqModule module)
    {
        // A module qualifies only if the base check passes and it lists at least one DO
        // convert-clock source.
        if (super.IsSuitable(module)
            && (module.Property.GetLength(PropertyId.CFG_FeatureDoConvertClockSources) != 0))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    @Override
    protected boolean InitializeControl()
    {
        if (!super.InitializeControl())
        {
            return false;
        }

        // Controls on devices without buffered DO fail initialization, so none of the fields below
        // get set.
        if (!getFeatures().getBufferedDoSupported())
        {
            return false;
        }

        // initialize scan configuration
        m_portStart = GetIntProperty(PropertyId.CFG_DoScanPortStart);
        m_portCount = GetIntProperty(PropertyId.CFG_DoScanPortCount);
        // The module reports the section count across all ports; it is divided down to a per-port
        // value unless the port count is zero.
        m_sectionPerPort = GetIntProperty(PropertyId.CFG_DoSectionDataCount);
        if (m_portCount != 0)
        {
            m_sectionPerPort /= m_portCount;
        }
        // Samples per port default to twice the interval count; for example, a total of 512 over 2
        // ports gives 256 per port and 512 samples. If that product is zero, 1024 is used instead.
        m_samplesPerPort = m_sectionPerPort * 2;
        if (m_samplesPerPort == 0)
        {
            m_samplesPerPort = 1024;
        }

        // initialize clock and trigger
        m_cnvtClkSrc = GetIntProperty(PropertyId.CFG_DoConvertClockSource);
        m_cnvtClkRate = GetDblProperty(PropertyId.CFG_DoConvertClockRatePerPort);
        if (getFeatures().getTriggerSupported())
        {
            m_trigSrc = GetIntProperty(PropertyId.CFG_DoTriggerSource);
            m_trigEdge = GetIntProperty(PropertyId.CFG_DoTriggerSourceEdge);
            m_trigLevel = GetDblProperty(PropertyId.CFG_DoTriggerSourceLevel);
            m_trigAction = GetIntProperty(PropertyId.CFG_DoTriggerAction);
            // The trigger fields are loaded only when the device supports triggers, matching the
            // guarded writes in Prepare.
            m_trigDelayPerPort = GetIntProperty(PropertyId.CFG_DoTriggerDelayCount);
            if ((m_portCount != 0) && (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch))
            {
                m_trigDelayPerPort /= m_portCount;
            }
        }

        // register events
        if (!m_dataTransmitted.isEmpty())
        {
            RegisterNativeEvent(EventId.EvtBufferedDoDataTransmitted, m_nativeHandler);
        }

        if (!m_underrun.isEmpty())
        {
            RegisterNativeEvent(EventId.EvtBufferedDoUnderrun, m_nativeHandler);
        }

        if (!m_cacheEmptied.isEmpty())
        {
            RegisterNativeEvent(EventId.EvtBufferedDoCacheEmptied, m_nativeHandler);
        }

        if (!m_transStopped.isEmpty())
        {
            RegisterNativeEvent(EventId.EvtBufferedDoTransStopped, m_nativeHandler);
        }

        if (!m_stopped.isEmpty())
        {
            RegisterNativeEvent(EventId.EvtBufferedDoStopped, m_nativeHandler);
        }

        return true;
    }
    @Override
    protected void DeinitializeControl()
    {
        // Native events are unregistered only for lists that still hold listeners; the listeners
        // stay, so a later InitializeControl can register them again.
        if (!m_dataTransmitted.isEmpty())
        {
            UnregisterNativeEvent(EventId.EvtBufferedDoDataTransmitted, m_nativeHandler);
        }

        if (!m_underrun.isEmpty())
        {
            UnregisterNativeEvent(EventId.EvtBufferedDoUnderrun, m_nativeHandler);
        }

        if (!m_cacheEmptied.isEmpty())
        {
            UnregisterNativeEvent(EventId.EvtBufferedDoCacheEmptied, m_nativeHandler);
        }

        if (!m_transStopped.isEmpty())
        {
            UnregisterNativeEvent(EventId.EvtBufferedDoTransStopped, m_nativeHandler);
        }

        if (!m_stopped.isEmpty())
        {
            UnregisterNativeEvent(EventId.EvtBufferedDoStopped, m_nativeHandler);
        }

        // Release runs before the sub-objects are dropped and the base class deinitializes, while
        // the module is still reachable.
        Release();

        // Clearing these makes the lazy getters build fresh wrappers after the next
        // initialization.
        m_cnvtClock = null;
        m_trigger = null;
        m_scanPort = null;

        super.DeinitializeControl();
    }

    protected boolean IsStateRunning()
    {
        // Running is checked against the module's stopped status each time, which is how an
        // asynchronous run is noticed to have ended.
        if ((m_ctlState == ControlState.Running)
            && (getModule().Event.GetStatus(EventId.EvtBufferedDoStopped) != 0))
        {
            m_ctlState = ControlState.Stopped;
        }

        if (m_ctlState == ControlState.Running)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected boolean IsStateReady()
    {
        // Stopped counts as ready, so a finished run can be started again without calling Prepare
        // again.
        if ((m_ctlState != ControlState.Ready)
            && (m_ctlState != ControlState.Stopped))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    protected boolean IsStateIdle()
    {
        if (m_ctlState == ControlState.Idle)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //Sub class implementation
    private final class ScanPortImpl implements IScanPort
	{

		//IScanPort Members
		public int getStart(){
			return m_portStart;
		}
		public void setStart(int value) throws Exception{
			if (IsStateRunning()){
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			if (value < 0){
			    value = 0;
			}
			else{
			    // The start port is clamped to the range from 0 to the device port count minus
			    // one; for example, 9 on an 8-port device becomes 7.
			    if (value >= getFeatures().getPortCount()){
			        value = getFeatures().getPortCount() - 1;
			    }
			}

			m_portStart = value;
			m_ctlState = ControlState.Idle;
		}
		public int getCount(){
			return m_portCount;
		}
		public void setCount(int value) throws Exception{
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}

			// The count is clamped to the range from 1 to the device port count; for example, 0
			// becomes 1, and 12 on an 8-port device becomes 8.
			if (value != 1)
			{
			    if (value < 1)
			    {
			        value = 1;
			    }
			    else
			    {
			        if (value > getFeatures().getPortCount())
			        {
			            value = getFeatures().getPortCount();
			        }
			    }
			}

			m_portCount = value;
			m_ctlState = ControlState.Idle;
		}
		public int getSamples() {
			return m_samplesPerPort;
		}
		public void setSamples(int value) throws Exception {

			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}

			// No range check is made here; the value only takes effect as the buffer size at the
			// next Prepare.
			m_samplesPerPort = value;
			m_ctlState = ControlState.Idle;
		}
		public int getIntervalCount() {
			return m_sectionPerPort;
		}
		public void setIntervalCount(int value) throws Exception {

			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}

			// Stored per port; Prepare multiplies it by the port count when committing.
			m_sectionPerPort = value;
			m_ctlState = ControlState.Idle;
		}
	}
	private final class ConvertClockImpl implements IConvertClock
	{
		public SignalDrop getSource() {
			return Global.toSignalDrop(m_cnvtClkSrc);
		}
		public void setSource(SignalDrop value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// Only sources listed in the device features are accepted; anything else throws
			// without changing the state.
			if (Global.indexOf(getFeatures().getConvertClockSources(), value) == -1)
			{
			    throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			m_cnvtClkSrc = value.toInt();
			m_ctlState = ControlState.Idle;
		}
		public double getRate() {
			return m_cnvtClkRate;
		}
		public void setRate(double value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// The rate is not checked here; Prepare reads back whatever rate the module actually
			// applied.
			m_cnvtClkRate = value;
			m_ctlState = ControlState.Idle;
		}
	}
	private final class TriggerImpl implements ITrigger
	{
		/**
		 * The tag argument is not used; every tag maps to the single set of trigger fields.
		 */
		public SignalDrop getSource(int tag) {
			return Global.toSignalDrop(m_trigSrc);
		}
		public void setSource(int tag, SignalDrop value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// The source must appear in the device's trigger source list, or an unsupported-value
			// error is thrown.
			if (Global.indexOf(getFeatures().getTriggerSources(), value) == -1)
			{
			    throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			m_trigSrc = value.toInt();
			m_ctlState = ControlState.Idle;
		}
		public ActiveSignal getEdge(int tag) {
			return Global.toActiveSignal(m_trigEdge);
		}
		public void setEdge(int tag, ActiveSignal value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// The edge is stored without checking it against the device features.
			m_trigEdge = value.toInt();
			m_ctlState = ControlState.Idle;
		}
		public double getLevel(int tag) {
			return m_trigLevel;
		}
		public void setLevel(int tag, double value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			m_trigLevel = value;
			m_ctlState = ControlState.Idle;
		}
		public TriggerAction getAction(int tag) {
			return Global.toTriggerAction(m_trigAction);
		}
		public void setAction(int tag, TriggerAction value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// The action must be one the device lists as supported.
			if (Global.indexOf(getFeatures().getTriggerActions(),value) == -1)
			{
			    throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			m_trigAction = value.toInt();
			m_ctlState = ControlState.Idle;
		}
		public int getDelayCount(int tag) {
			return m_trigDelayPerPort;
		}
		public void setDelayCount(int tag, int value) throws Exception {
			if (IsStateRunning())
			{
			    throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// Stored per port; Prepare scales it by the port count under EqualTimeSwitch sampling.
			m_trigDelayPerPort = value;
			m_ctlState = ControlState.Idle;
		}
	}

	private final class NativeBfdDoEventHandler implements NativeEventHandler
	{
		public void OnNativeEvent(EventId id)
		{
		    // Events that arrive after Release or before Prepare are ignored, and their flags are
		    // not cleared.
		    if (IsStateIdle())
		    {
		        return;
		    }

		    if (id != EventId.EvtBufferedDoCacheEmptied)
		    {
		        IntByRef offset = new IntByRef(0);
		        BfdDoEventArgs args = new BfdDoEventArgs(0, 0);
		        switch (id)
		        {
		            case EvtBufferedDoDataTransmitted:
		                // Reset before listeners run, so a SetData call made inside the callback
		                // can be detected afterward.
		                m_dataTransedCleared = false;
		                args.Count = getModule().Event.GetStatus(id, offset);
		                // Listeners are notified only when the status reports a positive count,
		                // but the flag below is still cleared on zero.
		                if (args.Count > 0)
		                {
		                    args.Offset = offset.value;
		                    m_dataTransmitted.fireEvent(BufferedDoCtrl.this, args);
		                }
		                // If no listener wrote data, the flag is cleared with a zero count;
		                // otherwise SetData has already cleared it with its own count.
		                if(!m_dataTransedCleared)
		                {
		                    getModule().Event.ClearFlag(id, 0, 0);
		                }
		                break;

		            case EvtBufferedDoUnderrun:
		                args.Count = getModule().Event.GetStatus(id, offset);
		                args.Offset = offset.value;
		                m_underrun.fireEvent(BufferedDoCtrl.this, args);
		                // The underrun flag is cleared after listeners run, whatever they did.
		                getModule().Event.ClearFlag(id, 0, 0);
		                break;

		            case EvtBufferedDoTransStopped:
		                // The count and offset come from the data-transmitted status; this event's
		                // flag is not cleared here.
		                args.Count = getModule().Event.GetStatus(EventId.EvtBufferedDoDataTransmitted, offset);
		                args.Offset = offset.value;
		                m_transStopped.fireEvent(BufferedDoCtrl.this, args);
		                break;

		            case EvtBufferedDoStopped:
		                args.Count = getModule().Event.GetStatus(EventId.EvtBufferedDoDataTransmitted, offset);
		                args.Offset = offset.value;
		                m_stopped.fireEvent(BufferedDoCtrl.this, args);
		                break;

		            default:
		                break;
		        }
		    }
		    else
		    {
		        // Cache emptied carries no count or offset, so the shared empty argument object is
		        // passed, and then the flag is cleared.
		        m_cacheEmptied.fireEvent(BufferedDoCtrl.this, BfdDoEventArgs.Empty);
		        getModule().Event.ClearFlag(id, 0, 0);
		    }
		}
	}
}
