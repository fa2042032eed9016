/*
 * Analog output control base that reads each channel's value-range code and two external reference
 * values from the module in InitializeControl, keeps them in fields, and writes a changed one back
 * through UpdateHardware. Channels are handed out as AnalogChannel objects that share one inner
 * implementation over the cached range array. The control state, together with the module's
 * buffered-stop event, decides whether range edits are refused as busy. DeinitializeControl clears
 * these fields before the base class tears down.
 */
package Automation.BDaq;

class AoCtrlBase extends DeviceCtrlBase {

    protected AoFeatures m_features = new AoFeatures(this);
    /**
     * Starts Idle; IsStateRunning may change Running to Stopped as a side effect.
     */
    protected ControlState m_ctlState = ControlState.Idle;

    /**
     * One range code per channel, indexed by channel number and sized to the maximum channel
     * count.
     */
    private int[] m_chanVrgType;
    private double m_extRefValueForUnipolar;
    private double m_extRefValueForBipolar;

    private AnalogChannel[] m_channels;

    protected AoCtrlBase() {
    }


    public AoFeatures getFeatures() {
        return m_features;
    }

    public int getChannelCount() {
        return m_features.getChannelCountMax();
    }

    public double getExtRefValueForUnipolar() {
        return m_extRefValueForUnipolar;
    }

    public void setExtRefValueForUnipolar(double value) {
        MathInterval rng = getFeatures().getExternalRefRange();
        // Clamps into the external reference range, so with a range of 0 to 10, 12 becomes 10 and
        // -1 becomes 0; the returned error code is ignored, so the field keeps the value even if
        // the module rejects it.
        m_extRefValueForUnipolar = Math.max(Math.min(value, rng.Max), rng.Min);
        UpdateHardware(PropertyId.CFG_ExtRefValueForUnipolar);
    }


    public double getExtRefValueForBipolar() {
        return m_extRefValueForBipolar;
    }

    public void setExtRefValueForBipolar(double value) {
        MathInterval rng = getFeatures().getExternalRefRange();
        m_extRefValueForBipolar = Math.max(Math.min(value, rng.Max), rng.Min);
        UpdateHardware(PropertyId.CFG_ExtRefValueForBipolar);
    }

    public AnalogChannel[] getChannels() {
        // Null until initialized; the array is built once and every channel shares a single
        // AnalogChannelImpl, differing only by index.
        if (!getInitialized()) return null;
        if (m_channels == null) {
            AnalogChannelImpl impl = new AnalogChannelImpl();
            m_channels = new AnalogChannel[m_features.getChannelCountMax()];
            for (int i = 0; i < (m_features.getChannelCountMax()); i++)
                m_channels[i] = new AnalogChannel(impl, i);
        } return m_channels;
    }

    @Override
    protected ModuleType SptedType() {
        return ModuleType.DaqAo;
    }

    @Override
    protected AccessMode[] SptedModes() {
        return new AccessMode[]{AccessMode.ModeWrite, AccessMode.ModeWriteWithReset};
    }

    @Override
    protected boolean IsSuitable(BDaqModule module) {
        return (module instanceof BDaqAo);
    }

    @Override
    protected boolean InitializeControl() {
        if (!super.InitializeControl()) return false;
        // A module with no channels fails initialization, so the per-channel array is never empty.
        if (m_features.getChannelCountMax() == 0) return false;

        int chCount = m_features.getChannelCountMax();
        m_chanVrgType = new int[chCount];
        // Fills every channel's range code in one property read.
        getModule().Property.Get(PropertyId.CFG_VrgTypeOfChannels, chCount, m_chanVrgType);
        m_extRefValueForUnipolar = GetDblProperty(PropertyId.CFG_ExtRefValueForUnipolar);
        m_extRefValueForBipolar = GetDblProperty(PropertyId.CFG_ExtRefValueForBipolar);

        return true;
    }

    @Override
    protected void DeinitializeControl() {
        m_chanVrgType = null;
        m_channels = null;
        m_extRefValueForUnipolar = 0;
        m_extRefValueForBipolar = 0;
        super.DeinitializeControl();
    }

    protected boolean IsValidValueRange(ValueRange range) {
        if (Global.indexOf(m_features.getValueRanges(), range) != -1)
            return true;
        else return false;
    }

    protected ErrorCode UpdateHardware(PropertyId id) {
        switch (id) {
            case CFG_VrgTypeOfChannels:
                // Sends the whole array, not just the edited channel.
                return getModule().Property.Set(id, m_chanVrgType.length, m_chanVrgType);

            case CFG_ExtRefValueForUnipolar:
                return getModule().Property.Set(id, m_extRefValueForUnipolar);

            case CFG_ExtRefValueForBipolar:
                return getModule().Property.Set(id, m_extRefValueForBipolar);

            // Any other id is reported as unsupported without touching the module.
            default: return ErrorCode.ErrorPropNotSpted;
        }
    }

    protected boolean IsStateRunning() {
        // A nonzero status of the buffered-stop event means output has ended, so Running is moved
        // to Stopped before the check.
        if (m_ctlState == ControlState.Running
                && getModule().Event.GetStatus(EventId.EvtBufferedAoStopped) != 0) {
            m_ctlState = ControlState.Stopped;
        } if (m_ctlState == ControlState.Running) return true;
        else return false;
    }

    protected boolean IsStateReady() {
        // Stopped counts as ready, so a finished run can be reconfigured.
        if (m_ctlState == ControlState.Ready || m_ctlState == ControlState.Stopped)
            return true;
        else return false;
    }

    protected boolean IsStateIdle() {
        if (m_ctlState == ControlState.Idle)
            return true;
        else return false;
    }






    private final class AnalogChannelImpl implements IAnalogChannel {
        public ValueRange getValueRange(int ch) {
            // Converts the stored integer code back into a ValueRange.
            return ValueRange.lookup(m_chanVrgType[ch]);
        }

        public void setValueRange(int ch, ValueRange value) throws Exception {
            // Checks run in order of privilege, busy state, then supported range; if any fails,
            // the cached code and the hardware are left unchanged.
            if (!(CanEditProperty())) throw new Exception(ErrorCode.ErrorPrivilegeNotHeld.toString());
            if (IsStateRunning()) throw new Exception(ErrorCode.ErrorFuncBusy.toString());
            if (!IsValidValueRange(value)) throw new Exception(ErrorCode.ErrorPropValueNotSpted.toString());
            m_chanVrgType[ch] = value.toInt();
            UpdateHardware(PropertyId.CFG_VrgTypeOfChannels);
        }
    }//end class AnalogChannelImpl








}
