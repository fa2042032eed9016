/*
 * Runs buffered analog input on a device module: it keeps scan, clock and trigger settings in
 * fields, pushes them to the driver when a run is prepared, and reads the captured samples back
 * from a native buffer. Settings are changed through facade objects built lazily over private
 * inner classes. Every setter rejects changes while running and drops the state to Idle, so the
 * next Prepare writes all values again. Start and RunOnce both go through Prepare before starting
 * the driver. One native handler receives every driver event, turns it into event arguments and
 * fires the matching listener list.
 */
package Automation.BDaq;

/**
 * Usage: Create a new BfdAiEventListener, add it to the correlated event listener
 * list to listen to buffered-ai event like dataReady, overrun and so on.
 */
public class BufferedAiCtrl extends AiCtrlBase
{
    //#region variables
    private NativeBuffer m_dataPtr = new NativeBuffer();
    /**
     * Element count given to the driver by the last successful Prepare; Release resets it to 0,
     * and GetData limits its count to this value.
     */
    private int m_dataBufLen = 0;           //The capacity of the data buffer.

    private boolean m_streaming = false;    //The flag for continuous scan reading.
    /**
     * Set to false by the data-ready handler before listeners run, and set to true by any GetData
     * call. The handler uses it to tell whether a listener already acknowledged the data.
     */
    private boolean m_dataReadyCleared = false;

    /**
     * Samples per channel in one data-ready section; Prepare multiplies it by the channel count
     * for CFG_SectionDataCount.
     */
    private int m_sectionPerChan;
    /**
     * Samples per channel in the whole buffer; Prepare multiplies it by the channel count to size
     * the native buffer.
     */
    private int m_samplesPerChan;
    private int m_channelStart;
    private int m_channelCount;
    private ScanChannel m_scanChannel;

    private int m_cnvtClkSrc;
    private double m_cnvtClkRate;
    private ConvertClock m_cnvtClock;

    private int m_scanClkSrc;
    private double m_scanClkRate;
    private int m_scanCount;
    private ScanClock m_scanClock;

    /**
     * Tag passed to the Trigger facade; TriggerImpl ignores its tag argument, so every tag maps to
     * the same fields.
     */
    private static final int tagTrigger0 = 0;
    private int m_trigSrc;
    private int m_trigEdge;
    private double m_trigLevel;
    private int m_trigAction;
    /**
     * Stored per channel. Under EqualTimeSwitch sampling, Prepare sends it multiplied by the
     * channel count and divides the value read back.
     */
    private int m_trigDelayPerChan;
    private Trigger m_trigger;

    /**
     * One listener list per driver event. Adding to a list registers its native event, and the
     * last removal unregisters it.
     */
    private BfdAiEventDelegate m_dataReady = new BfdAiEventDelegate();
    private BfdAiEventDelegate m_overrun = new BfdAiEventDelegate();
    private BfdAiEventDelegate m_cacheOverflow = new BfdAiEventDelegate();
    private BfdAiEventDelegate m_stopped = new BfdAiEventDelegate();
    /**
     * One handler shared by all four native events; it dispatches on the event id.
     */
    private NativeBfdAiEventHandler m_nativeHandler = new NativeBfdAiEventHandler();
    //#endregion variables

    /**
     * Get the buffer of the data read from device.
     *
     * @return data buffer
     */
    public NativeBuffer getBuffer()
    {
        return m_dataPtr;
    }

    /**
     * Get the capacity of the data buffer.
     *
     * @return Retrieves the capacity of the data buffer as number of elements.
     */
    public int getBufferCapacity()
    {
        // Computed from the current settings rather than from the allocated length; for example,
        // 1024 samples per channel times 4 channels gives 4096. It can differ from the allocated
        // size until the next Prepare.
        return m_samplesPerChan * m_channelCount;
    }

    //#region properties
    public ControlState getState()
    {
        // IsStateRunning is called before m_ctlState is read and returned.
        IsStateRunning();
        return m_ctlState;
    }

    public boolean getStreaming()
    {
        return m_streaming;
    }

    public void setStreaming(boolean value) throws Exception
    {

        if (IsStateRunning())
            throw new Exception(ErrorCode.ErrorFuncBusy.toString());
        
        // Read only when Start runs, so a change applies to the next start.
        m_streaming = value;
    }

    public ScanChannel getScanChannel()
    {
        // Each facade is built on first use and then reused. It stays null when the device lacks
        // the feature, so callers must check for null.
        if (getFeatures().getBufferedAiSupported() && m_scanChannel == null)
            m_scanChannel = new ScanChannel(new ScanChannelImpl());
        return m_scanChannel;
    }

    public ConvertClock getConvertClock()
    {
        if (getFeatures().getBufferedAiSupported() && m_cnvtClock == null)
            m_cnvtClock = new ConvertClock(new ConvertClockImpl());
        return m_cnvtClock;
    }

    public ScanClock getScanClock()
    {
        // Uses the burst-scan feature rather than the buffered-AI feature; devices without burst
        // scan get null.
        if (getFeatures().getBurstScanSupported() && m_scanClock == null)
            m_scanClock = new ScanClock(new ScanClockImpl());
        return m_scanClock;
    }

    public Trigger getTrigger()
    {
        if (getFeatures().getTriggerSupported() && m_trigger == null)
            m_trigger = new Trigger(new TriggerImpl(),tagTrigger0);
        return m_trigger;
    }
    //#endregion properties

    //#region class methods

    /**
     * The method is called to prepare buffered ai operating.
     *
     * @return Error code of the operation.
     */
    public ErrorCode Prepare()
    {
        ErrorCode ret;
        // A running control cannot be reconfigured. A Ready control returns at once because no
        // setting has changed since the last Prepare; any setter would have dropped the state to
        // Idle.
        if (IsStateRunning())
            ret = ErrorCode.ErrorFuncBusy;
        else if (IsStateReady())
            ret = ErrorCode.Success;
        else
        {
            //Set parameters to driver, and get the adjusted value of hardware device.
            getModule().Property.Set(PropertyId.CFG_SectionDataCount, m_sectionPerChan * m_channelCount);
            getModule().Property.Set(PropertyId.CFG_ScanChannelStart, m_channelStart);
            getModule().Property.Set(PropertyId.CFG_ScanChannelCount, m_channelCount);
            getModule().Property.Set(PropertyId.CFG_ConvertClockSource, m_cnvtClkSrc);
            getModule().Property.Set(PropertyId.CFG_ConvertClockRatePerChannel,m_cnvtClkRate);
            if (getFeatures().getBurstScanSupported())
            {
                getModule().Property.Set(PropertyId.CFG_ScanClockSource, m_scanClkSrc);
                getModule().Property.Set(PropertyId.CFG_ScanClockRate, m_scanClkRate);
                getModule().Property.Set(PropertyId.CFG_ScanCount, m_scanCount);
            }
            if (getFeatures().getTriggerSupported())
            {
                getModule().Property.Set(PropertyId.CFG_TriggerSource, m_trigSrc);
                getModule().Property.Set(PropertyId.CFG_TriggerSourceEdge, m_trigEdge);
                getModule().Property.Set(PropertyId.CFG_TriggerSourceLevel, m_trigLevel);
                getModule().Property.Set(PropertyId.CFG_TriggerAction, m_trigAction);
                // Under EqualTimeSwitch the driver counts the delay over all channels, so 100 per
                // channel with 4 channels is sent as 400.
                if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch)
                    getModule().Property.Set(PropertyId.CFG_TriggerDelayCount, m_trigDelayPerChan * m_channelCount);
                else
                    getModule().Property.Set(PropertyId.CFG_TriggerDelayCount, m_trigDelayPerChan);
            }

            //Get the adjusted value of driver.
            m_channelStart = GetIntProperty(PropertyId.CFG_ScanChannelStart);
            m_channelCount = GetIntProperty(PropertyId.CFG_ScanChannelCount);
            m_cnvtClkRate = GetDblProperty(PropertyId.CFG_ConvertClockRatePerChannel);
            m_scanClkRate = GetDblProperty(PropertyId.CFG_ScanClockRate);
            m_trigLevel = GetDblProperty(PropertyId.CFG_TriggerSourceLevel);
            m_trigDelayPerChan = GetIntProperty(PropertyId.CFG_TriggerDelayCount);
            if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch)
                m_trigDelayPerChan /= m_channelCount;

            //prepare the data buffer
            m_dataBufLen = m_samplesPerChan * m_channelCount;
            ret = ((BDaqAi)getModule()).BfdAiPrepare(m_dataBufLen, m_dataPtr);
            // Only a successful driver prepare moves the control to Ready; on failure it stays
            // Idle, so the next call tries the full setup again.
            m_ctlState = ret == ErrorCode.Success ? ControlState.Ready : ControlState.Idle;
        }
        return ret;
    }

    /**
     * The method is called to do a one-shot buffered ai operation.
     *
     * @return Error code of the operation.
     */
    public ErrorCode RunOnce()
    {
        // Runs synchronously and never streams, whatever the streaming flag says.
        return StartBfdAi(false,false);
    }

    /**
     * The method is called to start buffered ai.
     *
     * @return Error code of the operation.
     */
    public ErrorCode Start()
    {
        // Always asynchronous; whether the run streams depends on the streaming flag.
        return StartBfdAi(m_streaming, true);
    }

    /**
     * The method is called to stop a single-shot or continuous buffered ai operation.
     *
     * @return Error code of the operation.
     */
    public ErrorCode Stop()
    {
        ErrorCode ret = ErrorCode.Success;
        if (!IsStateIdle())
        {
            // The state becomes Stopped before the driver stop is called, and only when the
            // control is not Idle; an Idle control returns Success without calling the driver.
            m_ctlState = ControlState.Stopped;
            ret = ((BDaqAi)getModule()).BfdAiStop();
        }
        return ret;
    }

    /**
     * The method is called to release resource for buffered ai.
     */
    public void Release()
    {
        if (!IsStateIdle())
        {
            m_ctlState = ControlState.Idle;
            // Clearing the buffer, its length and the state together makes the next Prepare set up
            // and allocate everything again.
            m_dataPtr.Clear();
            m_dataBufLen = 0;
            ((BDaqAi)getModule()).BfdAiRelease();
        }
    }
    //#endregion class methods

    //#region methods to get auto scaled data from the data-buffer

    /**
     * The method is called to get 16-bit width integer raw data from the internal buffer.
     *
     * @param count     The number of samples you are going to get from the internal buffer.
     *                  It is limited to the capacity of the internal buffer.
     * @param rawData      The memory to store the returned samples; it must hold at least
     *                  count samples.
     * @return Error code of the operation.
     */
    public ErrorCode GetData(int count, short[] rawData)
    {
        if (IsStateIdle())
            return ErrorCode.ErrorFuncNotInited;

        // Raw 16-bit reads need a 16-bit element buffer; otherwise the call returns an error and
        // reads nothing.
        if (m_dataPtr.ElementSize() != 16)
            return ErrorCode.ErrorParamFmtUnexpted;
        // The count is limited to the allocated length; for example, asking for 5000 from a
        // 4096-element buffer reads 4096. The array must then hold at least the limited count.
        if (count > m_dataBufLen)
            count = m_dataBufLen;
        if (rawData.length < count)
            return ErrorCode.ErrorBufferTooSmall;

        IntByRef offset = new IntByRef(0);
        // The data-ready status supplies the buffer offset where the new data starts, and the read
        // begins there.
        getModule().Event.GetStatus(EventId.EvtBufferedAiDataReady, offset);
        m_dataPtr.Seek(offset.value);
        m_dataPtr.Read(rawData, 0, count);
        // Tells the native handler that this data was already acknowledged, so it does not clear
        // the flag a second time with a count of 0.
        m_dataReadyCleared = true;
        // Acknowledges the count of samples just read to the driver.
        getModule().Event.ClearFlag(EventId.EvtBufferedAiDataReady, count, 0);
        return ErrorCode.Success;
    }

    /**
     * The method is called to get 32-bit width integer raw data from the internal buffer.
     *
     * @param count     The number of samples you are going to get from the internal buffer.
     *                  It is limited to the capacity of the internal buffer.
     * @param rawData      The memory to store the returned samples; it must hold at least
     *                  count samples.
     * @return Error code of the operation.
     */
    public ErrorCode GetData(int count, int[] rawData)
    {
        if (IsStateIdle())
            return ErrorCode.ErrorFuncNotInited;

        // Unlike the 16-bit overload, a size mismatch here returns ErrorFuncNotSpted.
        if (m_dataPtr.ElementSize() != 32)
            return ErrorCode.ErrorFuncNotSpted;
        if (count > m_dataBufLen)
            count = m_dataBufLen;
        if (rawData.length < count)
            return ErrorCode.ErrorBufferTooSmall;

        IntByRef offset = new IntByRef(0);
        getModule().Event.GetStatus(EventId.EvtBufferedAiDataReady, offset);
        m_dataPtr.Seek(offset.value);
        m_dataPtr.Read(rawData, 0, count);
        m_dataReadyCleared = true;
        getModule().Event.ClearFlag(EventId.EvtBufferedAiDataReady, count, 0);
        return ErrorCode.Success;
    }

    /**
     * The method is called to get scaled (converted to voltage reading units) data from the internal buffer.
     *
     * @param count     The number of samples you are going to get from the internal buffer.
     *                  It is limited to the capacity of the internal buffer.
     * @param scaledData   The memory to store the returned samples; it must hold at least
     *                  count samples.
     * @return Error code of the operation.
     */
    public ErrorCode GetData(int count, double[] scaledData)
    {
        if (IsStateIdle())
            return ErrorCode.ErrorFuncNotInited;

        // The same limiting and size check as the raw overloads, but with no element-size check,
        // because the driver does the scaling.
        if (count > m_dataBufLen)
            count = m_dataBufLen;
        if (scaledData.length < count)
            return ErrorCode.ErrorBufferTooSmall;

        IntByRef offset = new IntByRef(0);
        getModule().Event.GetStatus(EventId.EvtBufferedAiDataReady, offset);
        m_dataPtr.Seek(offset.value);
        // Tells the scaler which channel the first sample belongs to; for example, offset 10 with
        // 4 channels starts at channel index 2.
        IntByRef chOffset = new IntByRef(offset.value % m_channelCount);
        ((BDaqAi)getModule()).BfdAiScaleData(m_dataPtr, scaledData, count, chOffset);
        m_dataReadyCleared = true;
        getModule().Event.ClearFlag(EventId.EvtBufferedAiDataReady, count, 0);
        return ErrorCode.Success;
    }

    //#endregion

    //#region GetEventStatus
    public ErrorCode GetEventStatus(EventId id, IntByRef status)
    {
        // Reads the raw status of any event from the module.
        status.value = getModule().Event.GetStatus(id);
        if (id == EventId.EvtBufferedAiDataReady)
        {
            // The data-ready count is rounded down to whole scans across all channels; for
            // example, 10 samples with 4 channels reports 8.
            status.value = status.value / m_channelCount * m_channelCount;
        }
        return ErrorCode.Success;
    }
    //#endregion


    //#region events
    /**
     * Add/remove a listener of the callback event that occurrs after the acquired data
     * are stored into the internal buffer.
     */
    public void addDataReadyListener(BfdAiEventListener listener)
    {
        // A null listener is ignored. Each add registers the shared native handler for this event.
        if (listener != null)
        {
            m_dataReady.add(listener);
            RegisterNativeEvent(EventId.EvtBufferedAiDataReady, m_nativeHandler);
        }
    }
    public void removeDataReadyListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_dataReady.remove(listener);
            // The native event is unregistered only when the last listener is gone, so other
            // listeners keep receiving events.
            if (m_dataReady.isEmpty())
                UnregisterNativeEvent(EventId.EvtBufferedAiDataReady, m_nativeHandler);
        }
    }

    /**
     * Add/remove a listener of the callback event that occurrs when buffered ai
     * overrun is detected.
     */
    public void addOverrunListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_overrun.add(listener);
            RegisterNativeEvent(EventId.EvtBufferedAiOverrun, m_nativeHandler);
        }
    }
    public void removeOverrunListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_overrun.remove(listener);
            if (m_overrun.isEmpty())
                UnregisterNativeEvent(EventId.EvtBufferedAiOverrun, m_nativeHandler);
        }
    }

    /**
     * Add/remove a listener of the callback event that occurrs when internal buffer
     * is cache overflow.
     */
    public void addCacheOverflowListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_cacheOverflow.add(listener);
            RegisterNativeEvent(EventId.EvtBufferedAiCacheOverflow, m_nativeHandler);
        }
    }
    public void removeCacheOverflowListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_cacheOverflow.remove(listener);
            if (m_cacheOverflow.isEmpty())
                UnregisterNativeEvent(EventId.EvtBufferedAiCacheOverflow, m_nativeHandler);
        }
    }

    /**
     * Add/remove a listener of the callback event that occurrs when buffered ai
     * operation is stopped.
     */
    public void addStoppedListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_stopped.add(listener);
            RegisterNativeEvent(EventId.EvtBufferedAiStopped, m_nativeHandler);
        }
    }
    public void removeStoppedListener(BfdAiEventListener listener)
    {
        if (listener != null)
        {
            m_stopped.remove(listener);
            if (m_stopped.isEmpty())
                UnregisterNativeEvent(EventId.EvtBufferedAiStopped, m_nativeHandler);
        }
    }
    //#endregion events

    protected ErrorCode StartBfdAi(boolean streaming, boolean async)
    {
        // Every start prepares first; Prepare returns at once when the control is already Ready,
        // so settings are pushed only after a change.
        ErrorCode ret = Prepare();
        if (ret != ErrorCode.Success)
            return ret;

        if (streaming)
        {
            // Streaming forces asynchronous mode, which also makes the Running check below apply.
            async = true;	// must be asynchronous.
            ret = ((BDaqAi)getModule()).BfdAiRun();
        }
        else
            ret = ((BDaqAi)getModule()).BfdAiRunOnce(async);
        // A synchronous run-once returns only after it finishes, so the state stays Ready; only a
        // successful asynchronous start becomes Running.
        if (async && ret == ErrorCode.Success)
            m_ctlState = ControlState.Running;
        return ret;
    }

    //#region private inlines
    protected AccessMode[] SptedModes()
    {
        // Lists the access modes this control accepts for its module.
        return new AccessMode[]{ AccessMode.ModeWrite,AccessMode.ModeWriteWithReset };
    }

    protected boolean IsSuitable(BDaqModule module)
    {
        boolean ret = super.IsSuitable(module);
        if (!ret)
            return false;

        // Besides the base checks, the module must report at least one convert clock source.
        ret = module.Property.GetLength(PropertyId.CFG_FeatureConvertClockSources) != 0;

        return ret;
    }

    protected boolean InitializeControl()
    {
        boolean ret = super.InitializeControl();
        if (!ret)
            return false;

        // Initialization fails when the device has no buffered AI support.
        if (!getFeatures().getBufferedAiSupported())
            return false; //the device do not supports buffered ai function.

        m_channelStart = GetIntProperty(PropertyId.CFG_ScanChannelStart);
        m_channelCount = GetIntProperty(PropertyId.CFG_ScanChannelCount);
        // The driver reports the section size as a total over all channels, so it is split per
        // channel; for example, 2048 with 4 channels gives 512.
        m_sectionPerChan = GetIntProperty(PropertyId.CFG_SectionDataCount);
        if (m_channelCount != 0)
            m_sectionPerChan /= m_channelCount;
        // The default buffer holds two sections per channel, so 512 per section gives 1024
        // samples. If that comes to 0, 1024 is used.
        m_samplesPerChan = m_sectionPerChan * 2;
        if (m_samplesPerChan == 0)
            m_samplesPerChan = 1024;

        m_cnvtClkSrc = GetIntProperty(PropertyId.CFG_ConvertClockSource);
        m_cnvtClkRate = GetDblProperty(PropertyId.CFG_ConvertClockRatePerChannel);
        if (getFeatures().getBurstScanSupported())
        {
            m_scanClkSrc = GetIntProperty(PropertyId.CFG_ScanClockSource);
            m_scanClkRate = GetDblProperty(PropertyId.CFG_ScanClockRate);
            m_scanCount = GetIntProperty(PropertyId.CFG_ScanCount);
        }
        if (getFeatures().getTriggerSupported())
        {
            m_trigSrc = GetIntProperty(PropertyId.CFG_TriggerSource);
            m_trigEdge = GetIntProperty(PropertyId.CFG_TriggerSourceEdge);
            m_trigLevel = GetDblProperty(PropertyId.CFG_TriggerSourceLevel);
            m_trigAction = GetIntProperty(PropertyId.CFG_TriggerAction);
            m_trigDelayPerChan = GetIntProperty(PropertyId.CFG_TriggerDelayCount);
            // The same per-channel split as in Prepare, skipped when the channel count is 0.
            if (m_channelCount != 0 && getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch)
                m_trigDelayPerChan /= m_channelCount;
        }

        // register native-event
        if (!m_cacheOverflow.isEmpty())
            RegisterNativeEvent(EventId.EvtBufferedAiCacheOverflow, m_nativeHandler);
        if (!m_overrun.isEmpty())
            RegisterNativeEvent(EventId.EvtBufferedAiOverrun, m_nativeHandler);
        if (!m_stopped.isEmpty())
            RegisterNativeEvent(EventId.EvtBufferedAiStopped, m_nativeHandler);

        if (!m_dataReady.isEmpty())
            RegisterNativeEvent(EventId.EvtBufferedAiDataReady, m_nativeHandler);

        return true;
    }

    protected void DeinitializeControl()
    {
        // Unregisters only the events that have listeners, matching the registration done above.
        if (!m_dataReady.isEmpty())
            UnregisterNativeEvent(EventId.EvtBufferedAiDataReady, m_nativeHandler);
        if (!m_overrun.isEmpty())
            UnregisterNativeEvent(EventId.EvtBufferedAiOverrun, m_nativeHandler);
        if (!m_cacheOverflow.isEmpty())
            UnregisterNativeEvent(EventId.EvtBufferedAiCacheOverflow, m_nativeHandler);
        if (!m_stopped.isEmpty())
            UnregisterNativeEvent(EventId.EvtBufferedAiStopped, m_nativeHandler);

        // Releasing the driver buffer here puts the state back to Idle before the base class tears
        // down.
        Release();

        // Dropping the facades makes the getters build new ones and check features again on the
        // next device.
        m_cnvtClock = null;
        m_scanClock = null;
        m_trigger = null;
        m_scanChannel = null;

        super.DeinitializeControl();
    }
    //#endregion private inlines

    //#region private types
    private final class ConvertClockImpl implements IConvertClock
    {
        public SignalDrop getSource()
        {
            return Global.toSignalDrop(m_cnvtClkSrc);
        }

        /**
         * A source must be in the device's list of supported convert clock sources, or the call
         * throws without changing anything.
         */
        public void setSource(SignalDrop value)throws Exception
        {

            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());
            if (Global.indexOf(getFeatures().getConvertClockSources(), value) == -1)
                throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());

            m_cnvtClkSrc = value.toInt();
            // Dropping to Idle makes the next Prepare push this value to the driver.
            m_ctlState = ControlState.Idle;
        }

        public double getRate()
        {
            return m_cnvtClkRate;
        }

        public void setRate(double value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            m_cnvtClkRate = value;
            m_ctlState = ControlState.Idle;
        }
    }

    private final class ScanClockImpl implements IScanClock
    {
        public SignalDrop getSource()
        {
            return Global.toSignalDrop(m_scanClkSrc);
        }

        public void setSource(SignalDrop value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());
            // A source must be in the device's list of supported scan clock sources.
            if (Global.indexOf(getFeatures().getScanClockSources(),value) == -1)
                throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
            m_scanClkSrc = value.toInt();
            m_ctlState = ControlState.Idle;
        }

        public double getRate()
        {
            return m_scanClkRate;
        }

        public void setRate(double value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            m_scanClkRate = value;
            m_ctlState = ControlState.Idle;
        }

        public int getScanCount()
        {
            return m_scanCount;
        }

        public void setScanCount(int value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            m_scanCount = value;
            m_ctlState = ControlState.Idle;
        }
    }

    private final class ScanChannelImpl implements IScanChannel
    {
        public int getStart()
        {
            return m_channelStart;
        }

        public void setStart(int value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            // A negative start becomes 0. Otherwise the start is limited to the top channel and
            // rounded down to the start base; for example, with 16 channels and base 4, 7 becomes
            // 4 and 20 becomes 15, then 12.
            if (value < 0)
                value = 0;
            else
            {
                int startBase;
                if (value >= getFeatures().getChannelCountMax())
                    value = getFeatures().getChannelCountMax() - 1;

                startBase = getFeatures().getChannelStartBase();
                if (value % startBase != 0)
                    value = value / startBase * startBase;
            }

            m_channelStart = value;
            m_ctlState = ControlState.Idle;
        }

        public int getCount()
        {
            return m_channelCount;
        }

        public void setCount(int value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            // A count of 1 is kept as it is. A count below the base becomes the base. Any other
            // count is limited to the device channel count and rounded up to a multiple of the
            // base; for example, 5 with base 2 becomes 6.
            if (value != 1)
            {
                int countBase = getFeatures().getChannelCountBase();
                if (value < countBase)
                    value = countBase;
                else
                {
                    if (value > getChannelCount())
                        value = getChannelCount();

                    if (value % countBase != 0)
                        value = (value / countBase + 1) * countBase;
                }
            }
            m_channelCount = value;
            m_ctlState = ControlState.Idle;
        }

        public int getSamples()
        {
            return m_samplesPerChan;
        }

        public void setSamples(int value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());
            // No range check is made here; Prepare uses the value to size the buffer.
            m_samplesPerChan = value;
            m_ctlState = ControlState.Idle;
        }

        public int getIntervalCount()
        {
            return m_sectionPerChan;
        }

        public void setIntervalCount(int value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            // Sets the per-channel section size that Prepare sends and that data-ready events
            // follow.
            m_sectionPerChan = value;
            m_ctlState = ControlState.Idle;
        }

    }

    private final class TriggerImpl implements ITrigger
    {
        public SignalDrop getSource(int tag)
        {
            return Global.toSignalDrop(m_trigSrc);
        }
        public void setSource(int tag, SignalDrop value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            // The source must be among the device's trigger sources; the tag argument is not used.
            if (Global.indexOf(getFeatures().getTriggerSources(),value) == -1)
                throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());

            m_trigSrc = value.toInt();
            m_ctlState = ControlState.Idle;
        }

        public ActiveSignal getEdge(int tag)
        {
            return Global.toActiveSignal(m_trigEdge);
        }
        public void setEdge(int tag, ActiveSignal value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            m_trigEdge = value.toInt();
            m_ctlState = ControlState.Idle;
        }

        public double getLevel(int tag)
        {
            return m_trigLevel;
        }

        public void setLevel(int tag, double value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            m_trigLevel = value;
            m_ctlState = ControlState.Idle;
        }

        public TriggerAction getAction(int tag)
        {
            return Global.toTriggerAction(m_trigAction);
        }

        public void setAction(int tag, TriggerAction value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            // The action must be among the device's supported trigger actions.
            if (Global.indexOf(getFeatures().getTriggerActions(),value) == -1)
                throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());

            m_trigAction = value.toInt();
            m_ctlState = ControlState.Idle;
        }

        public int getDelayCount(int tag)
        {
            return m_trigDelayPerChan;
        }

        public void setDelayCount(int tag, int value)throws Exception
        {
            if (IsStateRunning())
                throw new Exception(ErrorCode.ErrorFuncBusy.toString());

            // Stored per channel; Prepare applies the EqualTimeSwitch scaling when sending it.
            m_trigDelayPerChan = value;
            m_ctlState = ControlState.Idle;
        }
    }

    private final class NativeBfdAiEventHandler implements NativeEventHandler
    {
        public void OnNativeEvent(EventId id)
        {
            // Events that arrive after Release, once the state is Idle, are dropped without
            // clearing any flags.
            if (IsStateIdle())
                return;
            if (id != EventId.EvtBufferedAiCacheOverflow)
            {
                IntByRef offset = new IntByRef(0);
                BfdAiEventArgs args = new BfdAiEventArgs(0, 0);

                switch (id)
                {
                    case EvtBufferedAiDataReady:
                        // Reset before the listeners run; a GetData call inside a listener sets it
                        // back to true.
                        m_dataReadyCleared = false;
                        args.Count = getModule().Event.GetStatus(id, offset);
                        // Only whole scans are reported; for example, 10 samples with 4 channels
                        // gives 8. Listeners run only when the count is positive.
                        args.Count = args.Count / m_channelCount * m_channelCount;
                        if (args.Count > 0)
                        {
                            args.Offset = offset.value;
                            m_dataReady.fireEvent(BufferedAiCtrl.this, args);
                        }
                        // If no listener read data, the flag is still acknowledged, with a count
                        // of 0, so the driver is not left waiting.
                        if (!m_dataReadyCleared)
                            getModule().Event.ClearFlag(id, 0, 0);
                        break;
                    case EvtBufferedAiOverrun:
                        args.Count = getModule().Event.GetStatus(id, offset);
                        args.Offset = offset.value;
                        m_overrun.fireEvent(BufferedAiCtrl.this, args);
                        getModule().Event.ClearFlag(id, 0, 0);
                        break;
                    case EvtBufferedAiStopped:
                        // The stop event reports the data still pending, using the data-ready
                        // status and offset; its own flag is not cleared here.
                        args.Count = getModule().Event.GetStatus(EventId.EvtBufferedAiDataReady, offset);
                        args.Offset = offset.value;
                        m_stopped.fireEvent(BufferedAiCtrl.this, args);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // Cache overflow carries no count or offset, so listeners receive the empty
                // arguments before the flag is cleared.
                m_cacheOverflow.fireEvent(BufferedAiCtrl.this, BfdAiEventArgs.Empty);
                getModule().Event.ClearFlag(id, 0, 0);
            }
        }
    }

  //#endregion private types
}
