package Automation.BDaq;

public class InstantAiCtrl extends AiCtrlBase
{

	/// Gets the CJC setting, or null if the control is not initialized or thermocouples are not supported.
	public CjcSetting getCjc()
	{
		if(		this.getInitialized()
				&&	m_features.getThermoSupported())
		{
			// Created once and reused until DeinitializeControl clears it.
			if(m_cjc == null)
				m_cjc = new CjcSetting(new CjcSettingImpl());
			return m_cjc;
		}
		
		return null;
	}
	private CjcSetting  m_cjc;

	/*
	 * Shortcut for reading single-point analog data from specified single input channel.
	 * It will scale the raw data into a double type float data.
	 * 
	 * Parameter:
	 *   @ch: A channel number between 0 and (channel-count - 1).
	 *   @dataScaled: Store the input data in engineering unit.
	 * 
	 * Return Value:
	 *   The execution status of this method.
	 */
	public ErrorCode Read(int ch, DoubleByRef dataScaled)
	{
		
		// Assumes the module is a BDaqAi; any other module type throws ClassCastException.
		return ( (BDaqAi) this.getModule() ).Read(ch, dataScaled);
		
	}
	
	/*
	 * Shortcut for reading single-point analog data from specified single input channel.
	 * It will return raw data without any scale transform.
	 * 
	 * Parameter:
	 *   @ch: A channel number between 0 and (channel-count - 1).
	 *   @dataRaw:Store the raw input data.
	 *   
	 * Return Value:
	 *   The execution status of this method.
	 */
	public ErrorCode Read(int ch, ShortByRef dataRaw)
	{
		
		return ((BDaqAi)this.getModule()).Read(ch, dataRaw);
		
	}
	
	/*
	 * Shortcut for reading single-point analog data from specified single input channel.
	 * It will return raw data without any scale transform.
	 * 
	 * Parameter:
	 *   @ch: A channel number between 0 and (channel-count - 1).
	 *   @dataRaw:Store the raw input data.
	 *   
	 * Return Value:
	 *   The execution status of this method.
	 */
	public ErrorCode Read(int ch, IntByRef dataRaw)
	{
			return ((BDaqAi)this.getModule()).Read(ch, dataRaw);
		
	}
	
	/*
	 * Shortcut for reading single-point analog data from specified input channels.
	 * It will scale the raw data into a double type float data.
	 * 
	 * Parameter:
	 *   @chStart:Start channel number.
	 *   @chCount:Number of channel.
	 *   @dataScaled[]:Store the input data in engineering unit.
	 * Return Value:
	 *   The execution status of this method.
	 */
	public ErrorCode Read(int chStart, int chCount, double[] dataScaled)
	{
		
		return ( (BDaqAi) this.getModule() ).Read(chStart, chCount, dataScaled);
		
	}
	
	/*
	 * Shortcut for reading single-point analog data from specified input channels.
	 * It will scale the raw data into a double type float data.
	 * 
	 * Parameter:
	 *   @chStart:Start channel number.
	 *   @chCount:Number of channel.
	 *   @dataRaw:Store the raw input data.
	 *   @dataScaled[]:Store the input data in engineering unit.
	 * Return Value:
	 *   The execution status of this method.
	 */
	public ErrorCode Read(int chStart, int chCount, short[] dataRaw, double[] dataScaled)
	{
		
		return ( (BDaqAi) this.getModule() ).Read(chStart, chCount, dataRaw, dataScaled);
		
	}
	
	/*
	 * Shortcut for reading single-point analog data from specified input channels.
	 * It will scale the raw data into a double type float data.
	 * 
	 * Parameter:
	 *   @chStart:Start channel number.
	 *   @chCount:Number of channel.
	 *   @dataRaw:Store the raw input data.
	 *   @dataScaled[]:Store the input data in engineering unit.
	 * Return Value:
	 *   The execution status of this method.
	 */
	public ErrorCode Read(int chStart, int chCount, int[] dataRaw, double[] dataScaled)
	{
		
		return ( (BDaqAi) this.getModule() ).Read(chStart, chCount, dataRaw, dataScaled);
		
	}

	// protected
	@Override
	protected boolean InitializeControl()
	{
		if(!super.InitializeControl())
		{
			return false;
		}
		
		if(m_features.getThermoSupported())
		{
			// Only read when thermocouples are supported; otherwise the fields keep their
			// defaults, channel 0 and value 25.
			m_cjcChannel = this.GetIntProperty(PropertyId.CFG_CjcChannel);
			m_cjcValue = this.GetDblProperty(PropertyId.CFG_CjcValue);
		}		
		return true;
	}

	@Override
	protected void  DeinitializeControl()
	{
		// Dropping the cached wrapper makes getCjc build a new one after the control is
		// initialized again.
		m_cjc = null;
		super.DeinitializeControl();
	}

	@Override
	protected ErrorCode UpdateHardware(PropertyId id)
	{
		switch(id)
		{
			case	CFG_CjcChannel:
				// Sends the cached field, so a setter must store the new value before calling
				// this.
				return getModule().Property.Set(id, m_cjcChannel);

			case	CFG_CjcValue:
				return getModule().Property.Set(id, m_cjcValue);

			default:
				return super.UpdateHardware(id);
		}
	}

	// private
	private double m_cjcValue = 25;
	private int    m_cjcChannel;

	private final class CjcSettingImpl implements ICjcSetting 
    {
		// ICjcSetting
		@Override
		public int  getCjcChannel()
		{
			return InstantAiCtrl.this.m_cjcChannel; 
		}

		@Override
		public void setCjcChannel(int value)  throws Exception
		{
			// Checks run in order: edit privilege, then not running, then channel validity; the
			// first failure decides the error message.
			if(!InstantAiCtrl.this.CanEditProperty())
			{
				throw new Exception(ErrorCode.ErrorPrivilegeNotHeld.toString()); 
			}
			else if(InstantAiCtrl.this.IsStateRunning())
			{
				throw new Exception(ErrorCode.ErrorFuncBusy.toString()); 
			}
			else if(!InstantAiCtrl.this.IsValidCjcChannel(value))
			{
				throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
			}
			else
			{
				// The field is stored before the device write, and the write's ErrorCode is not
				// checked, so the field holds the new value whatever the device returns.
				InstantAiCtrl.this.m_cjcChannel = value;
				InstantAiCtrl.this.UpdateHardware(PropertyId.CFG_CjcChannel);
			}
		}

		@Override
		public double getCjcValue()
		{
			// Reads the device value on every call and refreshes the cached field, whereas
			// getCjcChannel returns the cached field without asking the device.
			InstantAiCtrl.this.m_cjcValue = InstantAiCtrl.this.GetDblProperty(PropertyId.CFG_CjcValue);
			return InstantAiCtrl.this.m_cjcValue;
		}

		@Override
		public void setCjcValue(double value)  throws Exception
		{
			// Unlike setCjcChannel, this setter does not refuse while running and does not
			// validate the value.
			if(!InstantAiCtrl.this.CanEditProperty())
			{
				throw new Exception(ErrorCode.ErrorPrivilegeNotHeld.toString());
			}
			else
			{
				InstantAiCtrl.this.m_cjcValue = value;
				InstantAiCtrl.this.UpdateHardware(PropertyId.CFG_CjcValue);
			}
		}
	}
}
