/*
 * Caches each analog input channel's configuration, read from the device module at initialization,
 * and exposes it through channel objects built on demand. The cached data covers connection type,
 * value range and, where the device offers it, burnout detection settings. Every channel object
 * delegates to one shared inner implementation that reads and writes the cached arrays. Setters
 * check edit privilege and running state, change the arrays, and then push the whole affected
 * array back to the module through UpdateHardware. The arrays exist only between InitializeControl
 * and DeinitializeControl. Running state is refreshed lazily by polling the buffered stop event.
 */
package Automation.BDaq;

class AiCtrlBase extends DeviceCtrlBase
{
	protected AiCtrlBase() {
		m_features = new AiFeatures(this);
  	}

  	protected AiFeatures m_features;
  	protected ControlState m_ctlState = ControlState.Idle;

  	public AiFeatures getFeatures() { return m_features; } 
  	/**
  	 * Returns 0 before initialization instead of querying the module.
  	 */
  	public int getChannelCount() {
    	if (!getInitialized())
    		return 0;

    	return GetIntProperty(PropertyId.CFG_ChannelCount);
  	}
  
  	private AnalogInputChannel[] m_channels;
  
  	public AnalogInputChannel[] getChannels() {
	    if (!getInitialized())
	      return null;
	    
	    // Built once per initialization and sized by ChannelCountMax, not the configured count;
	    // DeinitializeControl clears it so the next call rebuilds it.
	    if (m_channels == null) {
	    	// A single implementation instance serves all channels; each AnalogInputChannel
	    	// supplies its own index as ch.
	    	AnalogInputChannelImpl impl = new AnalogInputChannelImpl();
	      m_channels = new AnalogInputChannel[m_features.getChannelCountMax()];
	      for (int i = 0; i < m_features.getChannelCountMax(); i++)
	    	  m_channels[i] = new AnalogInputChannel(impl, i);
	    }
	    return m_channels;
  	}

	private final class AnalogInputChannelImpl implements IAnalogInputChannel
	{
    	@Override
		public ValueRange getValueRange(int ch) { return ValueRange.lookup(m_chanVrgType[ch]); }
    	@Override
		public void setValueRange(int ch, ValueRange value) throws Exception {
	        if (!CanEditProperty())
	        	throw new Exception(ErrorCode.ErrorPrivilegeNotHeld.toString());
	        if (IsStateRunning())
	        	throw new Exception(ErrorCode.ErrorFuncBusy.toString());
	        if (!IsValidValueRange(value))
	        	throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
	    
	        final int vrg = value.toInt();
	        // With an overall value range, the new range goes to every channel whatever ch is.
	        if (m_features.getOverallValueRange()) {
	          for (int i = 0; i < m_features.getChannelCountMax(); i++)
	            m_chanVrgType[i] = vrg;
	        }
	        else {
	          // A differential channel shares its range with its pair partner, so both entries get
	          // the same value.
	          if (m_chanSigType[ch] == AiSignalType.SingleEnded.toInt())
	            m_chanVrgType[ch] = vrg;
	          else  // For differential channel
	            m_chanVrgType[ch] = m_chanVrgType[GetOtherChanOfPair(ch)] = vrg;
	        }
	    
	        UpdateHardware(PropertyId.CFG_VrgTypeOfChannels);
		}
		
    	@Override
		public AiSignalType getSignalType(int ch) { return Global.toAiSignalType(m_chanSigType[ch]); }
    	@Override
		public void setSignalType(int ch, AiSignalType type) throws Exception {
	        if (!CanEditProperty())
	        	throw new Exception(ErrorCode.ErrorPrivilegeNotHeld.toString());
	        if (IsStateRunning())
	        	throw new Exception(ErrorCode.ErrorFuncBusy.toString());
	    
	        switch (m_features.getChannelType()) {
	        case AllSeDiffAdj:
	          for (int i = 0; i < m_features.getChannelCountMax(); i++)
	            m_chanSigType[i] = type.toInt();
	          break;
	        case MixedSeDiffAdj: {
	          // Clearing the low bit gives the even channel of the pair, e.g. ch 5 gives 4 and the
	          // pair is 4 and 5.
	          int startCH = ch & ~0x1;
	          m_chanSigType[startCH] = m_chanSigType[startCH + 1] = type.toInt();
	          // Sync the pair's value range so the second channel of a pair works when the first one is set.
	          m_chanVrgType[startCH + 1] = m_chanVrgType[startCH];
	          // Value ranges are pushed here because the copy above changed them; connection types
	          // are pushed after the switch.
	          UpdateHardware(PropertyId.CFG_VrgTypeOfChannels);
	          break;
	          }
	        default:
	          // On devices whose type cannot change, setting the current type does nothing, while
	          // any other type throws read-only.
	          if (m_chanSigType[ch] != type.toInt())
	        	  throw new Exception(ErrorCode.ErrorPropReadOnly.toString());
	          return;
	        }
	    
	        UpdateHardware(PropertyId.CFG_ConnectionTypeOfChannels);
		}
		
    	@Override
		public boolean IsBurnoutDetectSpted(int ch) { return (m_chanBurnoutSpted != null && m_chanBurnoutSpted[ch] != 0); }
    	@Override
		public BurnoutRetType getBurnoutRetType(int ch) {
			// Falls back to Current when burnout detection is absent.
			BurnoutRetType ret = BurnoutRetType.Current;
			if (m_chanBurnoutRetType != null)
				ret = Global.toBurnoutRetType(m_chanBurnoutRetType[ch]);
			return ret;
		}
    	@Override
    	public void setBurnoutRetType(int ch, BurnoutRetType type) throws Exception {
    		if (!CanEditProperty())
    			throw new Exception(ErrorCode.ErrorPrivilegeNotHeld.toString());
    		if (m_chanBurnoutRetType == null)
    			throw new Exception(ErrorCode.ErrorFuncNotSpted.toString());
    		if (!IsValidBurnoutRetType(type))
    			throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
    	
    		m_chanBurnoutRetType[ch] = type.toInt();
    		UpdateHardware(PropertyId.CFG_BurnDetectedReturnTypeOfChannels);
    	}
    	@Override
    	public double getBurnoutRetValue(int ch) {
    		// Falls back to 0.0 when burnout detection is absent.
    		double ret = 0.0D;
    		if (m_chanBurnoutRetValue != null)
    			ret = m_chanBurnoutRetValue[ch];
    		return ret;
    	}

    	@Override
		public void setBurnoutRetValue(int ch, double value) throws Exception {
	        if (!CanEditProperty())
	        	throw new Exception("Property value cannot be edited at present!");
	        if (m_chanBurnoutRetValue == null)
	        	throw new Exception(ErrorCode.ErrorFuncNotSpted.toString());
	    
	        m_chanBurnoutRetValue[ch] = value;
	        UpdateHardware(PropertyId.CFG_BurnoutReturnValueOfChannels);
		}
	}
  
  	// SptedType(), IsSuitable() and InitializeControl() are for internal use.
  	@Override
	protected ModuleType SptedType() { return ModuleType.DaqAi; }
  	@Override
  	protected boolean IsSuitable(BDaqModule module) { return (module instanceof BDaqAi); }

  	@Override
  	protected boolean InitializeControl() {
	    if (!super.InitializeControl())
	    	return false;
	    
	    // A device reporting no channels makes initialization fail before any array is allocated.
	    if (m_features.getChannelCountMax() == 0)
	    	return false;
	    final int chCount = m_features.getChannelCountMax();
    
	    m_chanSigType = new int[chCount]; // Initialize m_chanSigType[]
	    getModule().Property.Get(PropertyId.CFG_ConnectionTypeOfChannels, chCount, m_chanSigType);
	    m_chanVrgType = new int[chCount]; // Initialize m_chanVrgType[]
	    getModule().Property.Get(PropertyId.CFG_VrgTypeOfChannels, chCount, m_chanVrgType);
	    // The burnout arrays are allocated only when the module reports a nonzero length for the
	    // feature. Otherwise they stay null, which every burnout getter and setter treats as
	    // unsupported.
	    if (getModule().Property.GetLength(PropertyId.CFG_FeatureBurnoutDetectionChannels) != 0) {
	      m_chanBurnoutSpted = new byte[chCount]; // Initialize m_chanBurnoutSpted[]
	      getModule().Property.Get(PropertyId.CFG_FeatureBurnoutDetectionChannels, chCount, m_chanBurnoutSpted);
	      m_chanBurnoutRetType = new int[chCount]; // Initialize m_chanBurnoutRetType[]
	      getModule().Property.Get(PropertyId.CFG_BurnDetectedReturnTypeOfChannels, chCount, m_chanBurnoutRetType);
	      m_chanBurnoutRetValue = new double[chCount]; // Initialize m_chanBurnoutRetValue[]
	      getModule().Property.Get(PropertyId.CFG_BurnoutReturnValueOfChannels, chCount, m_chanBurnoutRetValue);
	    }
    
	    return true;
	  }

  	@Override
  	protected void DeinitializeControl() {
	    m_chanSigType = null;
	    m_chanVrgType = null;
	    m_chanBurnoutSpted = null;
	    m_chanBurnoutRetType = null;
	    m_chanBurnoutRetValue = null;

	    // Clearing the cache forces getChannels to build fresh channel objects after the next
	    // initialization.
	    m_channels = null;

  		super.DeinitializeControl();
	  }

  	private int[] m_chanSigType;
	private int[] m_chanVrgType;
  	private byte[] m_chanBurnoutSpted; // Bool data fetch from driver must save as byte type
  	private int[] m_chanBurnoutRetType;
  	private double[] m_chanBurnoutRetValue;

  	/**
  	 * Finds the physical channel that shares ch's logical number in the channel order map. Marking
  	 * ch's own slot -1 keeps the search from matching ch itself. Example: map {0,0,1,1} with ch 1
  	 * gives logCH 0; the map becomes {0,-1,1,1} and the result is 0. If the read fails or no match
  	 * exists, ch is returned unchanged.
  	 */
  	protected int GetOtherChanOfPair(int ch) {
	    int[] chMap = new int[m_features.getChannelCountMax()];
	    ErrorCode ret = getModule().Property.Get(PropertyId.CFG_OrderOfChannels, chMap.length, chMap);
	    if (ret == ErrorCode.Success) {
	      int logCH = chMap[ch];
	      chMap[ch] = -1;
	      for (int i = 0; i < chMap.length; i++) {
	        if (chMap[i] == logCH) {
	          ch = i;
	          break;
	        }
	      }
	    }
	    return ch;
  	}

  	protected boolean IsValidValueRange(ValueRange range) {
    	// A range is valid only if it appears in the device's feature list.
    	if (Global.indexOf(m_features.getValueRanges(), range) != -1)
    		return true;
    	else return false;
  	}
  	protected boolean IsValidBurnoutRetType(BurnoutRetType type) {
    	if (Global.indexOf(m_features.getBurnoutReturnTypes(), type) != -1)
    		return true;
  		else return false;
  	}
  	protected boolean IsValidCjcChannel(int cjcCh) {
    	if (Global.indexOf(m_features.getCjcChannels(), cjcCh) != -1)
    		return true;
  		else return false;
  	}

  	/**
  	 * Always sends the whole array, not just the changed entry. Ids outside these four return
  	 * ErrorPropNotSpted without touching the module.
  	 */
  	protected ErrorCode UpdateHardware(PropertyId id) {
	    ErrorCode ret = ErrorCode.Success;
	    switch (id) {
	      case CFG_ConnectionTypeOfChannels: // m_chanSigType[]
	        ret = getModule().Property.Set(id, m_chanSigType.length, m_chanSigType);
	        break;
	      case CFG_VrgTypeOfChannels: // m_chanVrgType[]
	        ret = getModule().Property.Set(id, m_chanVrgType.length, m_chanVrgType);
	        break;
	      case CFG_BurnDetectedReturnTypeOfChannels: // m_chanBurnoutRetType[]
	        ret = getModule().Property.Set(id, m_chanBurnoutRetType.length, m_chanBurnoutRetType);
	        break;
	      case CFG_BurnoutReturnValueOfChannels:
	        ret = getModule().Property.Set(id, m_chanBurnoutRetValue.length, m_chanBurnoutRetValue);
	        break;
	      default: ret = ErrorCode.ErrorPropNotSpted; break;
	    }
	    return ret;
  	}

 	protected boolean IsStateRunning() {
	    // Polling here moves a Running control to Stopped once the buffered stop event has a
	    // nonzero status, so callers see the acquisition end without a separate update step.
	    if (m_ctlState == ControlState.Running && getModule().Event.GetStatus(EventId.EvtBufferedAiStopped) != 0)
	          m_ctlState = ControlState.Stopped;
	    
	    if (m_ctlState == ControlState.Running)
	      return true;
	    return false;
  	}

  	protected boolean IsStateReady()
  	{
  		// A stopped control counts as ready, so it can be started again.
  		if ((m_ctlState == ControlState.Ready) || m_ctlState == ControlState.Stopped)
  			return true;
  		return false;
  	}

  	protected boolean IsStateIdle()
  	{
  		if (m_ctlState == ControlState.Idle)
  			return true;
  		return false;
  	}
}
