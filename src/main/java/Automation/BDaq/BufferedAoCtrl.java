package Automation.BDaq;

/**
 * The buffered analog output control.<br/>
 * <br/>
 * Writes analog output data for one or more scan channels into a buffer that
 * the device transfers and converts, either once or continuously (streaming).
 */
public class BufferedAoCtrl extends AoCtrlBase
{
	/**
	 * TriggerImpl ignores the tag, so this control exposes one trigger.
	 */
	private static final int tagTrigger0 = 0;

	private NativeBuffer m_dataPtr = new NativeBuffer();
	private int m_dataBufLen = 0; //data buffer's length
	private int m_sectionPerChan;
	private boolean m_streaming = false;
	/**
	 * Set by SetData and reset by the data-transmitted handler before its listeners run.
	 */
	private boolean m_dataTransedCleared = false;

	//fields of properties of scan datas in buffer
	private int m_samplesPerChan;
	private int m_channelStart;
	private int m_channelCount;
	private ScanChannel m_scanChannel; //created on first use
	//fields of properties of convert clock
	private int m_cnvtClkSrc;
	private double m_cnvtClkRate;
	private ConvertClock m_cnvtClock; //created on first use
	//fields of properties of trigger in BufferedAo, only valid if m_features.Trigger is supported
	private int m_trigSrc;
	private int m_trigEdge;
	private double m_trigLevel;
	private int m_trigAction;
	private int m_trigDelayPerChan; //delay count per channel; the device holds
	//m_trigDelayPerChan * channelCount if sampling method is equal-time-switch
	private Trigger m_trigger; //created on first use

	protected BfdAoEventDelegate m_dataTransmitted = new BfdAoEventDelegate(); //For ev: EvtBufferedAoDataTransmitted
	protected BfdAoEventDelegate m_underrun = new BfdAoEventDelegate(); //For ev: EvtBufferedAoUnderrun
	protected BfdAoEventDelegate m_cacheEmptied = new BfdAoEventDelegate(); //For ev: EvtBufferedAoCacheEmptied
	protected BfdAoEventDelegate m_transStopped = new BfdAoEventDelegate(); //For ev: EvtBufferedAoTransStopped
	protected BfdAoEventDelegate m_stopped = new BfdAoEventDelegate(); //For ev: EvtBufferedAoStopped
	private NativeBfdAoEventHandler m_nativeHandler = new NativeBfdAoEventHandler();

	/**
	 * Used to access the buffer of the BufferedAoCtrl.
	 * 
	 * @see Automation.BDaq.NativeBuffer
	 * @see Automation.BDaq.BufferedAoCtrl#getBufferCapacity()
	 * @return Returns a buffer.
	 */
	public NativeBuffer getBuffer()
	{
		return m_dataPtr;
	}

	/**
	 * Gets the capacity of the <code>BufferedAoCtrl</code>'s buffer.
	 * 
	 * @return Returns the number of samples per channel multiplied by the
	 *         scan channel count.
	 */
	public int getBufferCapacity()
	{
		// This is computed from the current settings and may differ from the prepared buffer
		// length until Prepare runs again.
		return m_samplesPerChan * m_channelCount;
	}

	/**
	 * Gets the current state of the <tt>BufferedAoCtrl</tt>'s controlling procedure.
	 * 
	 * @see Automation.BDaq.BufferedAoCtrl#Prepare()
	 * @return Returns the current state of this control.
	 */
	public ControlState getState()
	{
		IsStateRunning();
		return m_ctlState;
	}

	/**
	 * Indicates whether <code>Start</code> runs a streaming output that keeps
	 * transferring the buffer until it is stopped, instead of a once-only output.
	 * 
	 * @see Automation.BDaq.BufferedAoCtrl#RunOnce()
	 * @see Automation.BDaq.BufferedAoCtrl#Start()
	 * @return Returns whether streaming mode is selected.
	 */
	public boolean getStreaming()
	{
		return m_streaming;
	}

	/**
	 * Set the property getStreaming()
	 * @see BufferedAoCtrl#getStreaming()
	 * @param value The value to set.
	 * @exception Exception Thrown with ErrorFuncBusy if the control is running.
	 */
	public void setStreaming(boolean value) throws Exception
	{
		if (IsStateRunning()) {
			throw new Exception(ErrorCode.ErrorFuncBusy.toString());
		}
		m_streaming = value;
	}

	/**
	 * A <code>ScanChannel</code> component instance to access the scan channel
	 * settings of this <code>BufferedAoCtrl</code>.<br/>
	 * <b>Notice</b> that the settings can not be modified while the <code>
	 * BufferedAoCtrl</code> is running.
	 * @return Returns the <code>ScanChannel</code> component to control this
	 *         <i>BufferedAoCtrl</i>'s scan channel properties.
	 */
	public ScanChannel getScanChannel()
	{
		// Returns null when the device does not support buffered analog output.
		if (getFeatures().getBufferedAoSupported() && m_scanChannel == null) {
			//don't create new object unless we need it
			m_scanChannel = new ScanChannel(new ScanChannelImpl());
		}

		return m_scanChannel;
	}

	/**
	 * A <code>ConvertClock</code> object to access the convert clock source
	 * settings of this <code>BufferedAoCtrl</code>.<br/>
	 * <b>Notice</b> that the settings can not be modified while the <code>
	 * BufferedAoCtrl</code> is running.
	 * @return Returns the <code>ConvertClock</code> object to control this
	 *         <i>BufferedAoCtrl</i>'s convert clock source.
	 */

	public ConvertClock getConvertClock()
	{
		if (getFeatures().getBufferedAoSupported() && m_cnvtClock == null) {
			//don't create new object unless we need it
			m_cnvtClock = new ConvertClock(new ConvertClockImpl());
		}

		return m_cnvtClock;
	}

	/**
	 * A <code>Trigger</code> object to access the trigger settings of this
	 * <code>BufferedAoCtrl</code>.
	 * <p>
	 * <b>Notice</b> that the settings can not be modified while the <code>
	 * BufferedAoCtrl</code> is running.
	 * </p>
	 * @return Returns the <code>Trigger</code> object to control this BufferedAoCtrl's
	 *         trigger functionality.
	 */
	public Trigger getTrigger()
	{
		// Returns null when the device does not support triggers.
		if (getFeatures().getTriggerSupported() && m_trigger == null) {
			//don't create new object unless we need it
			m_trigger = new Trigger(new TriggerImpl(), tagTrigger0);
		}

		return m_trigger;
	}

	/**
	 * Writes the current settings to the device, reads back the values the
	 * device accepted and prepares the output buffer.
	 * <p>
	 * Returns <code>ErrorCode.ErrorFuncBusy</code> if the control is running and
	 * <code>ErrorCode.Success</code> without doing anything if it is already Ready.
	 * On success the control goes to Ready state, otherwise to Idle state.
	 * </p>
	 * @see Automation.BDaq.BufferedAoCtrl#Start()
	 * @return Returns a warning or error code. The value is defined in
	 *         the enumeration <code>ErrorCode</code>.
	 */
	public ErrorCode Prepare()
	{
		ErrorCode ret;
		if (IsStateRunning()) {
			ret = ErrorCode.ErrorFuncBusy;
		}
		else if (IsStateReady()) {
			ret = ErrorCode.Success;
		}
		else {
			//push the settings to the device
			getModule().Property.Set(PropertyId.CFG_SectionDataCount, m_sectionPerChan * m_channelCount);
			getModule().Property.Set(PropertyId.CFG_ScanChannelStart, m_channelStart);
			getModule().Property.Set(PropertyId.CFG_ScanChannelCount, m_channelCount);
			getModule().Property.Set(PropertyId.CFG_ConvertClockSource, m_cnvtClkSrc);
			getModule().Property.Set(PropertyId.CFG_ConvertClockRatePerChannel, m_cnvtClkRate);
			if (getFeatures().getTriggerSupported()) {
				getModule().Property.Set(PropertyId.CFG_TriggerSource, m_trigSrc);
				getModule().Property.Set(PropertyId.CFG_TriggerSourceEdge, m_trigEdge);
				getModule().Property.Set(PropertyId.CFG_TriggerSourceLevel, m_trigLevel);
				getModule().Property.Set(PropertyId.CFG_TriggerAction, m_trigAction);
				if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch) {
					// Under equal-time switching the device counts the delay over the whole scan,
					// so the per-channel value is scaled by the channel count.
					getModule().Property.Set(PropertyId.CFG_TriggerDelayCount, m_trigDelayPerChan * m_channelCount);
				}
				else {
					getModule().Property.Set(PropertyId.CFG_TriggerDelayCount, m_trigDelayPerChan);
				}
			}

			//read back the values the device accepted
			m_channelStart = GetIntProperty(PropertyId.CFG_ScanChannelStart);
			m_channelCount = GetIntProperty(PropertyId.CFG_ScanChannelCount);
			m_cnvtClkRate = GetDblProperty(PropertyId.CFG_ConvertClockRatePerChannel);
			m_trigLevel = GetDblProperty(PropertyId.CFG_TriggerSourceLevel);
			m_trigDelayPerChan = GetIntProperty(PropertyId.CFG_TriggerDelayCount);

			// The device holds the delay for the whole scan under equal-time switching, so it is
			// divided back to a per-channel value; for example, 10 per channel with 4 channels is
			// written as 40 and read back as 10.
			if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch) {
				m_trigDelayPerChan /= m_channelCount;
			}

			//let the module prepare the output buffer
			m_dataBufLen = m_samplesPerChan * m_channelCount;

			ret = ((BDaqAo) getModule()).BfdAoPrepare(m_dataBufLen, m_dataPtr);
			// Only a successful prepare leaves the control Ready; any failure returns it to Idle,
			// so Start and RunOnce report it as not initialised.
			m_ctlState = ret == ErrorCode.Success ? ControlState.Ready : ControlState.Idle;
		}
		return ret;
	}

	/**
	 * Runs a once-only synchronous output of the buffered data.
	 * <p>
	 * Returns <code>ErrorCode.ErrorFuncNotInited</code> if the control has not
	 * been prepared and <code>ErrorCode.ErrorFuncBusy</code> if it is running.
	 * </p>
	 * @return Returns a warning or error code. The value is defined in the
	 *         enumeration <code>ErrorCode</code>.
	 */
	public ErrorCode RunOnce()
	{
		return StartBfdAo(false, false);
	}

	/**
	 * Starts an asynchronous output of the buffered data.<br/>
	 * If <code>getStreaming()</code> is <code>True</code> the output runs until it
	 * is stopped; otherwise the buffer is output once. Once successfully started,
	 * the control switches to Running state.
	 * 
	 * @see Automation.BDaq.BufferedAoCtrl#getStreaming()
	 * @see Automation.BDaq.BufferedAoCtrl#Stop(int)
	 * @return Returns a warning or error code. The value is defined in the
	 *         enumeration <code>ErrorCode</code>.
	 */
	public ErrorCode Start()
	{
		return StartBfdAo(m_streaming, true);
	}

	/**
	 * Stops the analog output operation of the BufferedAoCtrl if it is not idle.
	 * 
	 * @param action The stop action passed to the device.
	 * @return Returns a warning or error code. The value is defined in the
	 *         enumeration <code>ErrorCode</code>.
	 */
	public ErrorCode Stop(final int action)
	{
		ErrorCode ret = ErrorCode.Success;
		// Stopping an idle control returns Success without calling the device, and the state is
		// not changed here.
		if (!IsStateIdle()) {
			ret = ((BDaqAo) getModule()).BfdAoStop(action);
		}
		return ret;
	}

	/**
	 * Releases all resources allocated when preparing the BufferedAoCtrl.
	 * <br/>
	 * If the control is not idle, it goes to Idle state, its buffer is cleared
	 * and the module releases the buffered output.
	 */
	public void Release()
	{
		if (!IsStateIdle()) {
			// The state goes to Idle before the buffer is cleared, so the native handler ignores
			// any event that arrives while the buffer is being released.
			m_ctlState = ControlState.Idle;

			m_dataPtr.Clear();
			m_dataBufLen = 0;

			((BDaqAo) getModule()).BfdAoRelease();
		}
	}

	/**
	 * Writes 16-bit raw values into the buffer at the current transmitted offset.
	 * <p>
	 * The control is prepared first if it is idle. Returns
	 * <code>ErrorCode.ErrorParamFmtUnexpted</code> if the buffer elements are not
	 * 16 bits wide. The count is limited to the buffer length.
	 * </p>
	 * @param count Set the maximum number of elements writing to the underlying BufferedAoCtrl
	 *              buffer.
	 * @param rawData Set the raw data values ready to write to the buffer.
	 * @return Returns a warning or error code. The value is defined in the enumeration
	 *         {@link Automation.BDaq.ErrorCode ErrorCode}.
	 */
	public ErrorCode SetData(final int count, final short[] rawData)
	{
		// An idle control is prepared first, so the buffer is sized and settings changed since the
		// last Prepare are pushed before any data is written.
		if (IsStateIdle()) {
			final ErrorCode ret = Prepare();
			if (ret != ErrorCode.Success) {
				return ret;
			}
		}
		if (m_dataPtr.ElementSize() != 16) {
			return ErrorCode.ErrorParamFmtUnexpted;
		}
		// The write is limited to the buffer length, and the array must hold at least that many
		// elements.
		int len = count;
		if (len > m_dataBufLen) {
			len = m_dataBufLen;
		}
		if (rawData.length < len) {
			return ErrorCode.ErrorBufferTooSmall;
		}

		final IntByRef offset = new IntByRef(0);
		// Writing starts at the offset the module reports for transmitted data, so new samples
		// replace what has already been output.
		getModule().Event.GetStatus(EventId.EvtBufferedAoDataTransmitted, offset);
		m_dataPtr.Seek(offset.value);
		m_dataPtr.Write(rawData, 0, len);

		//tell the module the transmitted data has been refilled
		m_dataTransedCleared = true;
		// Passing len tells the module how many elements were refilled. Setting the flag first
		// lets the data-transmitted handler see that a clear already happened when SetData is
		// called from a listener.
		getModule().Event.ClearFlag(EventId.EvtBufferedAoDataTransmitted, len, 0);
		return ErrorCode.Success;
	}

	/**
	 * Writes 32-bit raw values into the buffer at the current transmitted offset.
	 * <p>
	 * The control is prepared first if it is idle. Returns
	 * <code>ErrorCode.ErrorFuncNotSpted</code> if the buffer elements are not
	 * 32 bits wide. The count is limited to the buffer length.
	 * </p>
	 * @param count Set the maximum number of elements writing to the underlying BufferedAoCtrl
	 *              buffer.
	 * @param rawData Set the raw data values ready to write to the buffer.
	 * @return Returns a warning or error code. The value is defined in the enumeration
	 *         {@link Automation.BDaq.ErrorCode ErrorCode}.
	 */
	public ErrorCode SetData(final int count, final int[] rawData)
	{
		if (IsStateIdle()) {
			final ErrorCode ret = Prepare();
			if (ret != ErrorCode.Success) {
				return ret;
			}
		}

		if (m_dataPtr.ElementSize() != 32) {
			return ErrorCode.ErrorFuncNotSpted;
		}
		int len = count;
		if (len > m_dataBufLen) {
			len = m_dataBufLen;
		}
		if (rawData.length < len) {
			return ErrorCode.ErrorBufferTooSmall;
		}

		final IntByRef offset = new IntByRef(0);
		getModule().Event.GetStatus(EventId.EvtBufferedAoDataTransmitted, offset);
		m_dataPtr.Seek(offset.value);
		m_dataPtr.Write(rawData, 0, len);

		//tell the module the transmitted data has been refilled
		m_dataTransedCleared = true;
		getModule().Event.ClearFlag(EventId.EvtBufferedAoDataTransmitted, len, 0);
		return ErrorCode.Success;
	}

	/**
	 * Scales double-precision values and writes them into the buffer at the
	 * current transmitted offset.
	 * <p>
	 * The control is prepared first if it is idle. The count is limited to the
	 * buffer length. Scaling starts at the channel that matches the current offset.
	 * </p>
	 * @param count Set the maximum number of elements writing to the underlying BufferedAoCtrl
	 *              buffer.
	 * @param scaledData Set the scaled data values ready to write to the buffer.
	 * @return Returns a warning or error code. The value is defined in the enumeration
	 *         {@link Automation.BDaq.ErrorCode ErrorCode}.
	 */
	public ErrorCode SetData(final int count, final double[] scaledData)
	{
		if (IsStateIdle()) {
			final ErrorCode ret = Prepare();
			if (ret != ErrorCode.Success) {
				return ret;
			}
		}
		int len = count;
		if (len > m_dataBufLen) {
			len = m_dataBufLen;
		}
		if (scaledData.length < len) {
			return ErrorCode.ErrorBufferTooSmall;
		}

		final IntByRef offset = new IntByRef(0);
		getModule().Event.GetStatus(EventId.EvtBufferedAoDataTransmitted, offset);
		m_dataPtr.Seek(offset.value);
		// The channel index within a scan that the write offset falls on, so scaling starts at the
		// right channel; for example, offset 6 with 4 channels starts at channel 2.
		final IntByRef chOffset = new IntByRef(offset.value % m_channelCount);
		((BDaqAo) getModule()).BfdAoScaleData(scaledData, m_dataPtr, len, chOffset);

		//tell the module the transmitted data has been refilled
		m_dataTransedCleared = true;
		getModule().Event.ClearFlag(EventId.EvtBufferedAoDataTransmitted, len, 0);
		return ErrorCode.Success;
	}

	/**
	 * Adds a listener for the data transmitted event.<br/>
	 * The event argument holds the buffer offset and the transmitted count,
	 * rounded down to whole scans. New data can be written with
	 * <code>SetData</code> inside the listener.
	 * 
	 * @param listener A data transmitted listener for this event.
	 * @see Automation.BDaq.BufferedAoCtrl#SetData(int, short[])
	 * @see Automation.BDaq.BufferedAoCtrl#removeDataTransmittedListener(BfdAoEventListener)
	 */
	public void addDataTransmittedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_dataTransmitted.add(listener);
			RegisterNativeEvent(EventId.EvtBufferedAoDataTransmitted, m_nativeHandler);
		}
	}

	/**
	 * Removes the data transmitted listener for this event if you have added it.
	 * 
	 * @param listener A data transmitted listener being removed.
	 * @see Automation.BDaq.BufferedAoCtrl#addDataTransmittedListener(BfdAoEventListener)
	 */
	public void removeDataTransmittedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_dataTransmitted.remove(listener);
			// The native event stays registered until the last listener of this kind is removed.
			if (m_dataTransmitted.isEmpty()) {
				UnregisterNativeEvent(EventId.EvtBufferedAoDataTransmitted, m_nativeHandler);
			}
		}
	}

	/**
	 * Adds a listener for the underrun event.
	 * 
	 * @param listener An underrun listener for this event.
	 * @see Automation.BDaq.BufferedAoCtrl#removeUnderrunListener
	 */
	public void addUnderrunListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_underrun.add(listener);
			RegisterNativeEvent(EventId.EvtBufferedAoUnderrun, m_nativeHandler);
		}
	}

	/**
	 * Removes the underrun listener for this event if you have added it.
	 * 
	 * @param listener An underrun listener being removed.
	 * @see Automation.BDaq.BufferedAoCtrl#addUnderrunListener
	 */
	public void removeUnderrunListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_underrun.remove(listener);
			if (m_underrun.isEmpty()) {
				UnregisterNativeEvent(EventId.EvtBufferedAoUnderrun, m_nativeHandler);
			}
		}
	}

	/**
	 * Adds a listener for the cache emptied event. The event argument is
	 * <code>BfdAoEventArgs.Empty</code>.
	 * 
	 * @param listener A cache emptied listener for this event.
	 * @see Automation.BDaq.BufferedAoCtrl#removeCacheEmptiedListener
	 */
	public void addCacheEmptiedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_cacheEmptied.add(listener);
			RegisterNativeEvent(EventId.EvtBufferedAoCacheEmptied, m_nativeHandler);
		}
	}

	/**
	 * Removes the cache emptied listener for this event if you have added it.
	 * 
	 * @param listener A cache emptied listener being removed.
	 * @see Automation.BDaq.BufferedAoCtrl#addCacheEmptiedListener
	 */
	public void removeCacheEmptiedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_cacheEmptied.remove(listener);
			if (m_cacheEmptied.isEmpty()) {
				UnregisterNativeEvent(EventId.EvtBufferedAoCacheEmptied, m_nativeHandler);
			}
		}
	}

	/**
	 * Adds a listener for the transfer stopped event. The event argument holds
	 * the current transmitted offset and count.
	 * 
	 * @param listener A transit stopped listener for this event.
	 * @see Automation.BDaq.BufferedAoCtrl#removeTransitStoppedListener
	 */
	public void addTransitStoppedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_transStopped.add(listener);
			RegisterNativeEvent(EventId.EvtBufferedAoTransStopped, m_nativeHandler);
		}
	}

	/**
	 * Removes the transit stopped listener for this event
	 * if you have added it.
	 * 
	 * @param listener A transit stopped listener being removed.
	 * @see Automation.BDaq.BufferedAoCtrl#addTransitStoppedListener
	 */
	public void removeTransitStoppedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_transStopped.remove(listener);
			if (m_transStopped.isEmpty()) {
				UnregisterNativeEvent(EventId.EvtBufferedAoTransStopped, m_nativeHandler);
			}
		}
	}

	/**
	 * Adds a listener for the stopped event. The event argument holds the
	 * current transmitted offset and count.
	 * 
	 * @param listener A stopped listener for this event.
	 * @see Automation.BDaq.BufferedAoCtrl#removeStoppedListener
	 */
	public void addStoppedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_stopped.add(listener);
			RegisterNativeEvent(EventId.EvtBufferedAoStopped, m_nativeHandler);
		}
	}

	/**
	 * Removes the stopped listener for this event if you have added it.
	 * 
	 * @param listener A stopped listener being removed.
	 * @see Automation.BDaq.BufferedAoCtrl#addStoppedListener
	 */
	public void removeStoppedListener(final BfdAoEventListener listener)
	{
		if (listener != null) {
			m_stopped.remove(listener);
			if (m_stopped.isEmpty()) {
				UnregisterNativeEvent(EventId.EvtBufferedAoStopped, m_nativeHandler);
			}
		}
	}

	protected ErrorCode StartBfdAo(final boolean streaming, boolean async)
	{
		if (IsStateIdle()) {
			return ErrorCode.ErrorFuncNotInited;
		}
		if (IsStateRunning()) {
			return ErrorCode.ErrorFuncBusy;
		}

		ErrorCode ret;
		if (streaming) {
			//streaming output always runs asynchronously
			async = true;
			ret = ((BDaqAo) getModule()).BfdAoRun();
		}
		else {
			ret = ((BDaqAo) getModule()).BfdAoRunOnce(async);
		}

		// Only a successful asynchronous start moves the control to Running; a synchronous RunOnce
		// leaves it Ready so it can be run again without another Prepare.
		if (async && ret == ErrorCode.Success) {
			m_ctlState = ControlState.Running;
		}
		return ret;
	}

	protected boolean IsSuitable(final BDaqModule module)
	{
		// A device qualifies only if it lists at least one convert clock source.
		return super.IsSuitable(module)
			&& module.Property.GetLength(PropertyId.CFG_FeatureConvertClockSources) != 0;
	}

	protected boolean InitializeControl()
	{
		if (!super.InitializeControl()) {
			return false;
		}

		if (!getFeatures().getBufferedAoSupported()) {
			return false;
		}

		//getting properties of scan datas in buffer
		m_channelStart = GetIntProperty(PropertyId.CFG_ScanChannelStart);
		m_channelCount = GetIntProperty(PropertyId.CFG_ScanChannelCount);
		// The device reports the section size for all channels, so it is divided down to a
		// per-channel value; the division is skipped when the channel count is 0.
		m_sectionPerChan = GetIntProperty(PropertyId.CFG_SectionDataCount);
		if (m_channelCount != 0) {
			m_sectionPerChan /= m_channelCount;
		}
		// The default buffer holds two sections per channel, for example a section of 512 per
		// channel gives 1024 samples. If the section size is 0, 1024 samples are used.
		m_samplesPerChan = m_sectionPerChan * 2;
		if (m_samplesPerChan == 0) {
			m_samplesPerChan = 1024;
		}
		//getting properties of convert clock
		m_cnvtClkSrc = GetIntProperty(PropertyId.CFG_ConvertClockSource);
		m_cnvtClkRate = GetDblProperty(PropertyId.CFG_ConvertClockRatePerChannel);

		//getting properties of trigger in BufferedAo, only valid if m_features.Trigger is supported
		if (getFeatures().getTriggerSupported()) {
			m_trigSrc = GetIntProperty(PropertyId.CFG_TriggerSource);
			m_trigEdge = GetIntProperty(PropertyId.CFG_TriggerSourceEdge);
			m_trigLevel = GetDblProperty(PropertyId.CFG_TriggerSourceLevel);
			m_trigAction = GetIntProperty(PropertyId.CFG_TriggerAction);
			m_trigDelayPerChan = GetIntProperty(PropertyId.CFG_TriggerDelayCount);
			if (m_channelCount != 0) {
				if (getFeatures().getSamplingMethod() == SamplingMethod.EqualTimeSwitch) {
					m_trigDelayPerChan /= m_channelCount;
				}
			}
		}

		//register native events for listeners added before initialization
		if (!m_dataTransmitted.isEmpty()) {
			RegisterNativeEvent(EventId.EvtBufferedAoDataTransmitted, m_nativeHandler);
		}

		if (!m_underrun.isEmpty()) {
			RegisterNativeEvent(EventId.EvtBufferedAoUnderrun, m_nativeHandler);
		}
		if (!m_cacheEmptied.isEmpty()) {
			RegisterNativeEvent(EventId.EvtBufferedAoCacheEmptied, m_nativeHandler);
		}
		if (!m_transStopped.isEmpty()) {
			RegisterNativeEvent(EventId.EvtBufferedAoTransStopped, m_nativeHandler);
		}
		if (!m_stopped.isEmpty()) {
			RegisterNativeEvent(EventId.EvtBufferedAoStopped, m_nativeHandler);
		}

		return true;
	}

	protected void DeinitializeControl()
	{
		// Native events are unregistered only where listeners exist, matching the rule used to
		// register them, so listeners stay in their lists and are registered again on the next
		// initialisation.
		if (!m_dataTransmitted.isEmpty()) {
			UnregisterNativeEvent(EventId.EvtBufferedAoDataTransmitted, m_nativeHandler);
		}
		if (!m_underrun.isEmpty()) {
			UnregisterNativeEvent(EventId.EvtBufferedAoUnderrun, m_nativeHandler);
		}
		if (!m_cacheEmptied.isEmpty()) {
			UnregisterNativeEvent(EventId.EvtBufferedAoCacheEmptied, m_nativeHandler);
		}
		if (!m_transStopped.isEmpty()) {
			UnregisterNativeEvent(EventId.EvtBufferedAoTransStopped, m_nativeHandler);
		}
		if (!m_stopped.isEmpty()) {
			UnregisterNativeEvent(EventId.EvtBufferedAoStopped, m_nativeHandler);
		}

		Release();

		// The lazily created components are dropped so that the getters build fresh ones after the
		// next initialisation.
		m_cnvtClock = null;
		m_trigger = null;
		m_scanChannel = null;

		super.DeinitializeControl();
	}

	private final class ConvertClockImpl implements IConvertClock
	{
		public SignalDrop getSource()
		{
			return Global.toSignalDrop(m_cnvtClkSrc);
		}

		public void setSource(SignalDrop value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// Only a source listed in the device features is accepted; the stored value is left
			// unchanged otherwise.
			if (Global.indexOf(getFeatures().getConvertClockSources(), value) == -1) {
				throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			m_cnvtClkSrc = value.toInt();
			// Going back to Idle makes the next Prepare or SetData write this value to the device.
			m_ctlState = ControlState.Idle;
		}

		public double getRate()
		{
			return m_cnvtClkRate;
		}

		public void setRate(double value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			m_cnvtClkRate = value;
			m_ctlState = ControlState.Idle;
		}
	}

	private final class ScanChannelImpl implements IScanChannel
	{
		/* Channel index that you start from 
		 * @return Returns the start channel index of the buffer.
		 */
		public int getStart()
		{
			return m_channelStart;
		}

		public void setStart(int value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			if (value < 0) {
				value = 0;
			}
			else {
				if (value >= getFeatures().getChannelCountMax()) {
					value = (getFeatures().getChannelCountMax() - 1);
				}
				// The start is clamped to the range 0 to ChannelCountMax - 1 and then rounded down
				// to a multiple of ChannelStartBase; with a base of 2, 5 becomes 4.
				final int startBase = getFeatures().getChannelStartBase();
				if (value % startBase != 0) {
					value = (value / startBase) * startBase;
				}
			}

			m_channelStart = value;
			m_ctlState = ControlState.Idle;
		}

		/* Channel quantity collected 
		 * @return Returns the channel count of the buffer.
		 */
		public int getCount()
		{
			return m_channelCount;
		}

		public void setCount(int value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// A count of 1 is always kept. Any other value is raised to ChannelCountBase, or it is
			// limited to getChannelCount() and rounded up to a multiple of the base; with a base
			// of 2, 3 becomes 4.
			if (value != 1) {
				int countBase = getFeatures().getChannelCountBase();
				if (value < countBase) {
					value = countBase;
				}
				else {
					if (value > getChannelCount()) {
						value = getChannelCount();
					}
					if (value % countBase != 0) {
						value = (value / countBase + 1) * countBase;
					}
				}
			}

			m_channelCount = value;
			m_ctlState = ControlState.Idle;
		}

		/* The value's counts collected in single channel 
		 * @return Returns the count of values per channel
		 */
		public int getSamples()
		{
			return m_samplesPerChan;
		}

		public void setSamples(int value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			m_samplesPerChan = value;
			m_ctlState = ControlState.Idle;
		}

		/* Value(sample) quantity per channel to update.<br/>
		 * @return Returns the section size per channel.
		 */
		public int getIntervalCount()
		{
			return m_sectionPerChan;
		}

		public void setIntervalCount(int value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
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

		public void setSource(int tag, SignalDrop value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// Only a trigger source listed in the device features is accepted.
			if (Global.indexOf(getFeatures().getTriggerSources(), value) == -1) {
				throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			m_trigSrc = value.toInt();
			m_ctlState = ControlState.Idle;
		}

		public ActiveSignal getEdge(int tag)
		{
			return Global.toActiveSignal(m_trigEdge);
		}

		public void setEdge(int tag, ActiveSignal value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			m_trigEdge = value.toInt();
			m_ctlState = ControlState.Idle;
		}

		public double getLevel(int tag)
		{
			return m_trigLevel;
		}

		public void setLevel(int tag, double value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			m_trigLevel = value;
			m_ctlState = ControlState.Idle;
		}

		public TriggerAction getAction(int tag)
		{
			return Global.toTriggerAction(m_trigAction);
		}

		public void setAction(int tag, TriggerAction value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// Only a trigger action listed in the device features is accepted.
			if (Global.indexOf(getFeatures().getTriggerActions(), value) == -1) {
				throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			m_trigAction = value.toInt();
			m_ctlState = ControlState.Idle;
		}

		public int getDelayCount(int tag)
		{
			return m_trigDelayPerChan;
		}

		public void setDelayCount(int tag, int value) throws Exception
		{
			if (IsStateRunning()) {
				throw new Exception(ErrorCode.ErrorFuncBusy.toString());
			}
			// The value is stored per channel; Prepare scales it for the device under equal-time
			// switching.
			m_trigDelayPerChan = value;
			m_ctlState = ControlState.Idle;
		}
	}

	private final class NativeBfdAoEventHandler implements NativeEventHandler
	{
		public void OnNativeEvent(EventId id)
		{
			if (IsStateIdle()) { //events are ignored while idle
				return;
			}
			if (id == EventId.EvtBufferedAoCacheEmptied) {
				m_cacheEmptied.fireEvent(BufferedAoCtrl.this, BfdAoEventArgs.Empty);
				// The cache-emptied flag is cleared only after the listeners have run.
				getModule().Event.ClearFlag(id, 0, 0);
			}
			else {
				final IntByRef offset = new IntByRef(0);
				final BfdAoEventArgs args = new BfdAoEventArgs(0, 0);
				switch (id) {
				case EvtBufferedAoDataTransmitted:
					// Reset before the listeners run. If a listener calls SetData, that call sets
					// this flag and clears the event with the refilled count, so the clear with 0
					// below is skipped and does not overwrite it.
					m_dataTransedCleared = false;
					args.Count = getModule().Event.GetStatus(id, offset);
					// Only whole scans are reported; with 4 channels a transmitted count of 10
					// becomes 8, and a count below one scan fires no event.
					args.Count = (args.Count / m_channelCount) * m_channelCount;
					if (args.Count > 0) {
						args.Offset = offset.value;
						m_dataTransmitted.fireEvent(BufferedAoCtrl.this, args);
					}
					// Cleared with 0 only when no listener refilled the buffer during this event.
					if (!m_dataTransedCleared) {
						getModule().Event.ClearFlag(id, 0, 0);
					}
					break;
				case EvtBufferedAoUnderrun:
					args.Count = getModule().Event.GetStatus(id, offset);
					args.Offset = offset.value;
					m_underrun.fireEvent(BufferedAoCtrl.this, args);
					getModule().Event.ClearFlag(id, 0, 0);
					break;
				case EvtBufferedAoTransStopped:
					// Both stop events report the offset and count of the data-transmitted status,
					// not their own, and leave their flags set.
					args.Count = getModule().Event.GetStatus(EventId.EvtBufferedAoDataTransmitted, offset);
					args.Offset = offset.value;
					m_transStopped.fireEvent(BufferedAoCtrl.this, args);
					break;
				case EvtBufferedAoStopped:
					args.Count = getModule().Event.GetStatus(EventId.EvtBufferedAoDataTransmitted, offset);
					args.Offset = offset.value;
					m_stopped.fireEvent(BufferedAoCtrl.this, args);
					break;
				default:
					break;
				}
			}
		}
	}
}
