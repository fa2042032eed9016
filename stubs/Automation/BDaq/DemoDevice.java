/*
 * Stand-in for the device driver and hardware (see README.md): the simulated demo boards.
 */
package Automation.BDaq;

import static Automation.BDaq.PropertyId.*;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * The demo boards behind the stand-in driver. Device 0 has an analog input, an analog output and a
 * digital input/output module, device 1 a digital input/output module. The inputs are wired to
 * the outputs: AI channel i reads AO channel i % 2, DI port p reads DO port p's latch.
 * Unplug and Plug do what a person does with the hardware.
 */
public final class DemoDevice {
	private static final int AiChannels = 8;
	private static final int AoChannels = 2;
	private static final int Ports = 2;
	/**
	 * Above this rate in samples/s over all channels the AI cache overflows.
	 */
	private static final double AiCacheRate = 200000;
	/**
	 * The settings of a buffered run, in this order: section, start, count, clock source, clock
	 * rate, trigger source, edge, level, action and delay.
	 */
	private static final PropertyId[] AnalogRun = { CFG_SectionDataCount, CFG_ScanChannelStart,
		CFG_ScanChannelCount, CFG_ConvertClockSource, CFG_ConvertClockRatePerChannel, CFG_TriggerSource,
		CFG_TriggerSourceEdge, CFG_TriggerSourceLevel, CFG_TriggerAction, CFG_TriggerDelayCount };
	private static final PropertyId[] DigitalRun = { CFG_DoSectionDataCount, CFG_DoScanPortStart,
		CFG_DoScanPortCount, CFG_DoConvertClockSource, CFG_DoConvertClockRatePerPort, CFG_DoTriggerSource,
		CFG_DoTriggerSourceEdge, CFG_DoTriggerSourceLevel, CFG_DoTriggerAction, CFG_DoTriggerDelayCount };

	/**
	 * The device behind handle 0: it has no modules.
	 */
	static final DemoDevice None = new DemoDevice(-1);
	private static final DemoDevice[] s_devices = {
		new DemoDevice(0, ModuleType.DaqAi, ModuleType.DaqAo, ModuleType.DaqDio),
		new DemoDevice(1, ModuleType.DaqDio) };

	final int m_number;
	final String m_description;
	private final ModuleType[] m_modules;
	private volatile boolean m_plugged = true;
	private final ArrayList<BDaqDevice> m_opens = new ArrayList<BDaqDevice>();
	private final EnumMap<ModuleType, EnumMap<PropertyId, Object>> m_properties =
		new EnumMap<ModuleType, EnumMap<PropertyId, Object>>(ModuleType.class);
	private final double[] m_aoOutputs = new double[AoChannels];
	private final int[] m_doLatches = new int[Ports];
	private final int[] m_status = new int[EventId.values().length];
	private final int[] m_offset = new int[EventId.values().length];
	private final EnumMap<ModuleType, Run> m_runs = new EnumMap<ModuleType, Run>(ModuleType.class);
	private final EnumMap<EventId, Snap> m_snaps = new EnumMap<EventId, Snap>(EventId.class);

	private DemoDevice(int number, ModuleType... modules) {
		m_number = number;
		m_description = "DemoDevice,BID#" + number;
		m_modules = modules;
		Reset();
	}

	/**
	 * Unplugs device number: its opens get EvtDeviceRemoved, and it can't be opened or listed.
	 */
	public static void Unplug(int number) {
		s_devices[number].SetPlugged(false, EventId.EvtDeviceRemoved);
	}

	/**
	 * Plugs device number back: its opens get EvtDeviceReconnected.
	 */
	public static void Plug(int number) {
		s_devices[number].SetPlugged(true, EventId.EvtDeviceReconnected);
	}

	private synchronized void SetPlugged(boolean plugged, EventId id) {
		m_plugged = plugged;
		for (BDaqDevice open : m_opens)
			Signal(open, id);
	}

	static ArrayList<DemoDevice> Plugged() {
		ArrayList<DemoDevice> ret = new ArrayList<DemoDevice>();
		for (DemoDevice device : s_devices) {
			if (device.m_plugged)
				ret.add(device);
		}
		return ret;
	}

	/**
	 * Gives the plugged device with that number or description, or null.
	 */
	static DemoDevice Find(int number, String description) {
		for (DemoDevice device : Plugged()) {
			if (device.m_number == number || device.m_description.equals(description))
				return device;
		}
		return null;
	}

	synchronized void Open(BDaqDevice open, boolean reset) {
		if (reset)
			Reset();
		m_opens.add(open);
	}

	synchronized void Close(BDaqDevice open) {
		m_opens.remove(open);
	}

	/**
	 * Gives the type of the module of that type (any for DaqAny) at that index, or null.
	 */
	ModuleType Module(ModuleType type, int index) {
		for (ModuleType module : m_modules) {
			if ((type == ModuleType.DaqAny || type == module) && index-- == 0)
				return module;
		}
		return null;
	}

	private boolean Has(ModuleType type) {
		return Module(type, 0) != null;
	}

	private void Signal(BDaqDevice open, EventId id) {
		WaitHandle.Signal(open.EventHandle(id));
	}

	// properties

	private void Reset() {
		EnumMap<PropertyId, Object> device = new EnumMap<PropertyId, Object>(PropertyId.class);
		device.put(CFG_Number, Ints(m_number));
		device.put(CFG_Description, m_description.toCharArray());
		m_properties.put(ModuleType.DaqAny, device);
		for (ModuleType type : m_modules)
			m_properties.put(type, Defaults(type));
		if (Has(ModuleType.DaqAi))
			Order();
	}

	private static EnumMap<PropertyId, Object> Defaults(ModuleType type) {
		EnumMap<PropertyId, Object> p = new EnumMap<PropertyId, Object>(PropertyId.class);
		if (type == ModuleType.DaqDio) {
			p.put(CFG_FeatureChannelNumberMax, Ints(Ports * 8));
			p.put(CFG_FeaturePortsCount, Ints(Ports));
			p.put(CFG_FeatureDiintSupported, Ints(1));
			p.put(CFG_FeatureDiintOfChannels, Flags(Ports * 8, 2));
			p.put(CFG_FeatureDiintGateOfChannels, Flags(Ports * 8, 1));
			p.put(CFG_FeatureDiCosintSupported, Ints(1));
			p.put(CFG_FeatureDiCosintOfPorts, Flags(Ports, Ports));
			p.put(CFG_FeatureDiPmintSupported, Ints(1));
			p.put(CFG_FeatureDiPmintOfPorts, Flags(Ports, Ports));
			p.put(CFG_DiintTriggerEdgeOfChannels, Flags(Ports * 8, 0));
			p.put(CFG_DiintGateEnabledChannels, Flags(Ports * 8, 0));
			p.put(CFG_DiCosintEnabledChannels, Flags(Ports * 8, 0));
			p.put(CFG_DiPmintEnabledChannels, Flags(Ports * 8, 0));
			p.put(CFG_DiPmintValueOfPorts, Flags(Ports, 0));
			p.put(CFG_FeatureBufferedDoSupported, Ints(1));
			p.put(CFG_FeatureDoSamplingMethod, Codes(SamplingMethod.Simultaneous));
			p.put(CFG_FeatureDoConvertClockSources, Codes(SignalDrop.SigInternalClock));
			p.put(CFG_FeatureDoTriggerSupported, Ints(1));
			p.put(CFG_FeatureDoTriggerSources, Codes(SignalDrop.SignalNone, SignalDrop.SigExtDigTrigger0));
			p.put(CFG_FeatureDoTriggerActions, Codes(TriggerAction.ActionNone, TriggerAction.DelayToStart));
			PutRun(p, DigitalRun, 64, Ports);
			return p;
		}

		int channels = type == ModuleType.DaqAi ? AiChannels : AoChannels;
		p.put(CFG_FeatureChannelNumberMax, Ints(channels));
		p.put(CFG_VrgTypeOfChannels, new int[channels]);
		p.put(CFG_FeatureChannelStartBase, Ints(1));
		p.put(CFG_FeatureChannelCountBase, Ints(1));
		p.put(CFG_FeatureConvertClockSources, Codes(SignalDrop.SigInternalClock));
		p.put(CFG_FeatureTriggerSupported, Ints(1));
		p.put(CFG_FeatureTriggerSources, Codes(SignalDrop.SignalNone, SignalDrop.SigExtDigTrigger0));
		if (type == ModuleType.DaqAo) {
			p.put(CFG_FeatureVrgTypes, Codes(ValueRange.V_Neg10To10, ValueRange.V_0To10,
				ValueRange.V_ExternalRefUnipolar, ValueRange.V_ExternalRefBipolar));
			p.put(CFG_FeatureExtRefRange, Dbls(0, 10));
			p.put(CFG_ExtRefValueForUnipolar, Dbls(10));
			p.put(CFG_ExtRefValueForBipolar, Dbls(10));
			p.put(CFG_FeatureBufferedAoSupported, Ints(1));
			p.put(CFG_FeatureSamplingMethod, Codes(SamplingMethod.Simultaneous));
			p.put(CFG_FeatureTriggerActions, Codes(TriggerAction.ActionNone, TriggerAction.DelayToStart));
			PutRun(p, AnalogRun, 512, channels);
			return p;
		}

		p.put(CFG_FeatureVrgTypes, Codes(ValueRange.V_Neg10To10, ValueRange.V_Neg5To5, ValueRange.V_0To10));
		p.put(CFG_FeatureOverallVrgType, Ints(0));
		p.put(CFG_FeatureChannelConnectionType, Codes(AiChannelType.MixedSeDiffAdj));
		p.put(CFG_ConnectionTypeOfChannels, new int[channels]);
		p.put(CFG_OrderOfChannels, new int[channels]);
		p.put(CFG_ChannelCount, Ints(channels));
		p.put(CFG_FeatureThermoSupported, Ints(1));
		p.put(CFG_FeatureCjcChannels, Ints(0, 1));
		p.put(CFG_CjcChannel, Ints(0));
		p.put(CFG_CjcValue, Dbls(25));
		p.put(CFG_FeatureBurnoutDetectionChannels, Flags(channels, channels));
		p.put(CFG_FeatureBurnDetectedReturnTypes, Codes(BurnoutRetType.Current, BurnoutRetType.ParticularValue));
		p.put(CFG_BurnDetectedReturnTypeOfChannels, new int[channels]);
		p.put(CFG_BurnoutReturnValueOfChannels, new double[channels]);
		p.put(CFG_FeatureBufferedAiSupported, Ints(1));
		p.put(CFG_FeatureSamplingMethod, Codes(SamplingMethod.EqualTimeSwitch));
		p.put(CFG_FeatureTriggerActions,
			Codes(TriggerAction.ActionNone, TriggerAction.DelayToStart, TriggerAction.DelayToStop));
		p.put(CFG_FeatureBurstScanSupported, Ints(1));
		p.put(CFG_FeatureScanClockSources, Codes(SignalDrop.SigInternalClock));
		p.put(CFG_ScanClockSource, Codes(SignalDrop.SigInternalClock));
		p.put(CFG_ScanClockRate, Dbls(100));
		p.put(CFG_ScanCount, Ints(1));
		PutRun(p, AnalogRun, 1024, channels);
		return p;
	}

	private static void PutRun(EnumMap<PropertyId, Object> p, PropertyId[] ids, int section, int count) {
		Object[] values = { Ints(section), Ints(0), Ints(count), Codes(SignalDrop.SigInternalClock), Dbls(1000),
			Codes(SignalDrop.SignalNone), Codes(ActiveSignal.RisingEdge), Dbls(0), Codes(TriggerAction.ActionNone),
			Ints(0) };
		for (int i = 0; i < ids.length; ++i)
			p.put(ids[i], values[i]);
	}

	private static int[] Ints(int... values) {
		return values;
	}

	private static double[] Dbls(double... values) {
		return values;
	}

	private static int[] Codes(Enum<?>... values) {
		int[] ret = new int[values.length];
		for (int i = 0; i < values.length; ++i)
			ret[i] = values[i].ordinal();
		return ret;
	}

	/**
	 * Gives length flags of which the first count are set.
	 */
	private static byte[] Flags(int length, int count) {
		byte[] ret = new byte[length];
		for (int i = 0; i < count; ++i)
			ret[i] = 1;
		return ret;
	}

	private Object Lookup(ModuleType type, PropertyId id) {
		EnumMap<PropertyId, Object> properties = m_properties.get(type);
		return properties == null ? null : properties.get(id);
	}

	private int Int(ModuleType type, PropertyId id) {
		return ((int[]) Lookup(type, id))[0];
	}

	private double Dbl(ModuleType type, PropertyId id) {
		return ((double[]) Lookup(type, id))[0];
	}

	synchronized ErrorCode GetProperty(ModuleType type, PropertyId id, int count, Object data) {
		Object value = Lookup(type, id);
		if (value == null || value.getClass() != data.getClass())
			return ErrorCode.ErrorPropNotSpted;
		System.arraycopy(value, 0, data, 0, Math.min(count, Math.min(Array.getLength(value), Array.getLength(data))));
		return ErrorCode.Success;
	}

	/**
	 * Gives the size of a property in bytes, 0 when the module lacks it.
	 */
	synchronized int PropertyLength(ModuleType type, PropertyId id) {
		Object value = Lookup(type, id);
		if (value == null)
			return 0;
		int size = value instanceof int[] ? 4 : value instanceof double[] ? 8 : value instanceof char[] ? 2 : 1;
		return Array.getLength(value) * size;
	}

	synchronized ErrorCode SetProperty(BDaqDevice open, ModuleType type, PropertyId id, int count, Object data) {
		Object value = Lookup(type, id);
		if (open.m_readOnly)
			return ErrorCode.ErrorPrivilegeNotHeld;
		if (value == null)
			return ErrorCode.ErrorPropNotSpted;
		if (id.ordinal() <= CFG_Description.ordinal() || id.name().startsWith("CFG_Feature"))
			return ErrorCode.ErrorPropReadOnly;
		if (value.getClass() != data.getClass())
			return ErrorCode.ErrorPropValueNotSpted;
		System.arraycopy(data, 0, value, 0, Math.min(count, Math.min(Array.getLength(value), Array.getLength(data))));
		if (id == CFG_ConnectionTypeOfChannels)
			Order();
		for (BDaqDevice other : m_opens) {
			if (other != open)
				Signal(other, EventId.EvtPropertyChanged);
		}
		return ErrorCode.Success;
	}

	/**
	 * Numbers the AI channels from their connections: a differential pair shares one logical number.
	 */
	private void Order() {
		int[] types = (int[]) Lookup(ModuleType.DaqAi, CFG_ConnectionTypeOfChannels);
		int[] order = (int[]) Lookup(ModuleType.DaqAi, CFG_OrderOfChannels);
		int count = 0;
		for (int ch = 0; ch < order.length; ++ch) {
			boolean paired = ch % 2 == 1 && types[ch] == AiSignalType.Differential.toInt()
				&& types[ch - 1] == AiSignalType.Differential.toInt();
			order[ch] = paired ? order[ch - 1] : count++;
		}
		((int[]) Lookup(ModuleType.DaqAi, CFG_ChannelCount))[0] = count;
	}

	// analog channels

	/**
	 * Gives the lowest and highest value of a channel's range.
	 */
	private double[] Bounds(ModuleType type, int range) {
		switch (ValueRange.lookup(range)) {
		case V_Neg5To5:             return Dbls(-5, 5);
		case V_0To10:               return Dbls(0, 10);
		case V_ExternalRefUnipolar: return Dbls(0, Dbl(type, CFG_ExtRefValueForUnipolar));
		case V_ExternalRefBipolar:  return Dbls(-Dbl(type, CFG_ExtRefValueForBipolar), Dbl(type, CFG_ExtRefValueForBipolar));
		default:                    return Dbls(-10, 10);
		}
	}

	private static int Code(double value, double[] bounds, int max) {
		long code = Math.round((value - bounds[0]) / (bounds[1] - bounds[0]) * max);
		return (int) Math.max(0, Math.min(max, code));
	}

	/**
	 * Gives the first physical AI channel with the logical number.
	 */
	private int Physical(int logical) {
		int[] order = (int[]) Lookup(ModuleType.DaqAi, CFG_OrderOfChannels);
		logical %= Int(ModuleType.DaqAi, CFG_ChannelCount);
		int ch = 0;
		while (order[ch] != logical)
			++ch;
		return ch;
	}

	private double[] AiBounds(int ch) {
		return Bounds(ModuleType.DaqAi, ((int[]) Lookup(ModuleType.DaqAi, CFG_VrgTypeOfChannels))[ch]);
	}

	private int AiRaw(int logical) {
		int ch = Physical(logical);
		double value = m_aoOutputs[ch % AoChannels];
		if (((int[]) Lookup(ModuleType.DaqAi, CFG_ConnectionTypeOfChannels))[ch] == AiSignalType.Differential.toInt())
			value -= m_aoOutputs[(ch ^ 1) % AoChannels];
		return Code(value, AiBounds(ch), 65535);
	}

	private double AiScaled(int logical, int raw) {
		double[] bounds = AiBounds(Physical(logical));
		return bounds[0] + raw * (bounds[1] - bounds[0]) / 65535;
	}

	synchronized ErrorCode AiRead(int start, int count, int[] raw, double[] scaled) {
		if (!Has(ModuleType.DaqAi))
			return ErrorCode.ErrorFuncNotSpted;
		int channels = Int(ModuleType.DaqAi, CFG_ChannelCount);
		if (start < 0 || start >= channels)
			return ErrorCode.ErrorParamOutOfRange;
		for (int i = 0; i < count; ++i) {
			int ch = (start + i) % channels;
			int code = AiRaw(ch);
			if (raw != null)
				raw[i] = code;
			if (scaled != null)
				scaled[i] = AiScaled(ch, code);
		}
		return ErrorCode.Success;
	}

	synchronized ErrorCode AiScale(NativeBuffer buffer, double[] scaled, int count, IntByRef chOffset) {
		if (!Has(ModuleType.DaqAi))
			return ErrorCode.ErrorFuncNotSpted;
		int start = Int(ModuleType.DaqAi, CFG_ScanChannelStart);
		int channels = Int(ModuleType.DaqAi, CFG_ScanChannelCount);
		int[] raw = new int[count];
		buffer.Read(raw, 0, count);
		for (int i = 0; i < count; ++i)
			scaled[i] = AiScaled(start + (chOffset.value + i) % channels, raw[i]);
		chOffset.value = (chOffset.value + count) % channels;
		return ErrorCode.Success;
	}

	private double[] AoBounds(int ch) {
		return Bounds(ModuleType.DaqAo, ((int[]) Lookup(ModuleType.DaqAo, CFG_VrgTypeOfChannels))[ch]);
	}

	synchronized ErrorCode AoScale(double[] scaled, NativeBuffer buffer, int count, IntByRef chOffset) {
		if (!Has(ModuleType.DaqAo))
			return ErrorCode.ErrorFuncNotSpted;
		int start = Int(ModuleType.DaqAo, CFG_ScanChannelStart);
		int channels = Int(ModuleType.DaqAo, CFG_ScanChannelCount);
		int[] raw = new int[count];
		for (int i = 0; i < count; ++i)
			raw[i] = Code(scaled[i], AoBounds((start + (chOffset.value + i) % channels) % AoChannels), 4095);
		buffer.Write(raw, 0, count);
		chOffset.value = (chOffset.value + count) % channels;
		return ErrorCode.Success;
	}

	// digital input

	synchronized ErrorCode DiRead(int start, int count, byte[] data) {
		if (!Has(ModuleType.DaqDio))
			return ErrorCode.ErrorFuncNotSpted;
		if (start < 0 || count < 0 || start + count > Ports)
			return ErrorCode.ErrorParamOutOfRange;
		for (int i = 0; i < count; ++i)
			data[i] = (byte) m_doLatches[start + i];
		return ErrorCode.Success;
	}

	synchronized ErrorCode SnapStart(BDaqDevice open, EventId id, int start, int count, NativeBuffer buffer) {
		if (!Has(ModuleType.DaqDio))
			return ErrorCode.ErrorFuncNotSpted;
		if (open.m_readOnly)
			return ErrorCode.ErrorPrivilegeNotHeld;
		if (id.ordinal() < EventId.EvtDiintChannel000.ordinal())
			return ErrorCode.ErrorEventNotSpted;
		if (start < 0 || count < 0 || start + count > Ports)
			return ErrorCode.ErrorParamOutOfRange;
		buffer.Allocate(count, 8);
		m_snaps.put(id, new Snap(open, start, buffer));
		return ErrorCode.Success;
	}

	synchronized ErrorCode SnapStop(EventId id) {
		m_snaps.remove(id);
		return ErrorCode.Success;
	}

	private static final class Snap {
		final BDaqDevice m_open;
		final int m_start;
		final NativeBuffer m_buffer;

		Snap(BDaqDevice open, int start, NativeBuffer buffer) {
			m_open = open;
			m_start = start;
			m_buffer = buffer;
		}
	}

	/**
	 * Fires the armed interrupts that the change of the DI lines from before raises: each snaps
	 * the ports into its buffer and signals its event.
	 */
	private void Snap(int[] before) {
		for (Map.Entry<EventId, Snap> entry : m_snaps.entrySet()) {
			if (!Fires(entry.getKey(), before))
				continue;
			Snap snap = entry.getValue();
			for (int i = 0; i < snap.m_buffer.Length(); ++i)
				snap.m_buffer.Set(i, m_doLatches[snap.m_start + i]);
			Signal(snap.m_open, entry.getKey());
		}
	}

	private boolean Fires(EventId id, int[] before) {
		int k = id.ordinal();
		if (k < EventId.EvtDiCosintPort000.ordinal()) {
			int ch = k - EventId.EvtDiintChannel000.ordinal();
			int bit = 1 << (ch % 8);
			boolean was = (before[ch / 8] & bit) != 0;
			boolean is = (m_doLatches[ch / 8] & bit) != 0;
			byte[] edges = (byte[]) Lookup(ModuleType.DaqDio, CFG_DiintTriggerEdgeOfChannels);
			return edges[ch] == ActiveSignal.FallingEdge.toInt() ? was && !is : !was && is;
		}
		if (k < EventId.EvtDiPmintPort000.ordinal()) {
			int port = k - EventId.EvtDiCosintPort000.ordinal();
			return ((before[port] ^ m_doLatches[port]) & Mask(CFG_DiCosintEnabledChannels, port)) != 0;
		}
		int port = k - EventId.EvtDiPmintPort000.ordinal();
		int mask = Mask(CFG_DiPmintEnabledChannels, port);
		int pattern = ((byte[]) Lookup(ModuleType.DaqDio, CFG_DiPmintValueOfPorts))[port] & mask;
		return (m_doLatches[port] & mask) == pattern && (before[port] & mask) != pattern;
	}

	/**
	 * Gives the enabled channels of a port as a bit mask.
	 */
	private int Mask(PropertyId id, int port) {
		byte[] enabled = (byte[]) Lookup(ModuleType.DaqDio, id);
		int mask = 0;
		for (int i = 0; i < 8; ++i) {
			if (enabled[port * 8 + i] != 0)
				mask |= 1 << i;
		}
		return mask;
	}

	// buffered runs

	synchronized ErrorCode Prepare(BDaqDevice open, ModuleType type, int length, NativeBuffer buffer) {
		if (!Has(type))
			return ErrorCode.ErrorFuncNotSpted;
		if (open.m_readOnly)
			return ErrorCode.ErrorPrivilegeNotHeld;
		if (length <= 0)
			return ErrorCode.ErrorParamOutOfRange;
		Run run = m_runs.get(type);
		if (run != null && run.m_active)
			return ErrorCode.ErrorFuncBusy;
		buffer.Allocate(length, type == ModuleType.DaqDio ? 8 : 16);
		run = new Run(type, open, buffer, length);
		m_runs.put(type, run);
		ClearStatus(run, true);
		FreeOutput(run);
		return ErrorCode.Success;
	}

	/**
	 * Starts the prepared run from the start of its buffer; a synchronous start returns when it
	 * has ended.
	 */
	ErrorCode Start(ModuleType type, boolean streaming, boolean asynchronous) {
		Thread thread;
		synchronized (this) {
			Run run = m_runs.get(type);
			if (run == null)
				return Has(type) ? ErrorCode.ErrorFuncNotInited : ErrorCode.ErrorFuncNotSpted;
			if (run.m_active)
				return ErrorCode.ErrorFuncBusy;
			// a new run, so that the thread of a stopped one, still to wake, ends with its own
			run = new Run(type, run.m_open, run.m_buffer, run.m_length);
			m_runs.put(type, run);
			ClearStatus(run, type == ModuleType.DaqAi);
			run.m_streaming = streaming;
			run.m_active = true;
			thread = new Thread(run, "DemoDevice " + m_number + " " + type);
			thread.setDaemon(true);
			thread.start();
		}
		if (!asynchronous) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return ErrorCode.Success;
	}

	synchronized ErrorCode Stop(ModuleType type) {
		Run run = m_runs.get(type);
		if (run == null)
			return Has(type) ? ErrorCode.ErrorFuncNotInited : ErrorCode.ErrorFuncNotSpted;
		if (run.m_active)
			Finish(run);
		return ErrorCode.Success;
	}

	synchronized ErrorCode Release(ModuleType type) {
		Run run = m_runs.remove(type);
		if (run != null) {
			run.m_active = false;
			notifyAll();
			ClearStatus(run, true);
		}
		return ErrorCode.Success;
	}

	/**
	 * Clears the statuses and offsets of a run's events; its data event's only when data is true.
	 */
	private void ClearStatus(Run run, boolean data) {
		for (EventId id : run.m_events) {
			if (data || id != run.m_events[0])
				m_status[id.ordinal()] = m_offset[id.ordinal()] = 0;
		}
	}

	private void Finish(Run run) {
		run.m_active = false;
		FreeOutput(run);
		Raise(run, run.m_events[run.m_events.length - 1]);
		notifyAll();
	}

	/**
	 * Frees all of an output run's buffer, to be written from its start, where each run outputs from.
	 */
	private void FreeOutput(Run run) {
		if (run.m_type != ModuleType.DaqAi) {
			m_status[run.m_events[0].ordinal()] = run.m_length;
			m_offset[run.m_events[0].ordinal()] = 0;
		}
	}

	private void Raise(Run run, EventId id) {
		m_status[id.ordinal()] = 1;
		Signal(run.m_open, id);
	}

	synchronized int GetStatus(EventId id, IntByRef offset) {
		offset.value = m_offset[id.ordinal()];
		return m_status[id.ordinal()];
	}

	/**
	 * Clears an event's status. For the data event of a run, count samples are consumed (input) or
	 * refilled (output) at its offset instead.
	 */
	synchronized ErrorCode ClearFlag(EventId id, int count) {
		int i = id.ordinal();
		for (Run run : m_runs.values()) {
			if (run.m_events[0] == id) {
				int n = Math.max(0, Math.min(count, m_status[i]));
				m_status[i] -= n;
				m_offset[i] = (m_offset[i] + n) % run.m_length;
				if (n > 0)
					run.m_sentSinceRefill = 0;
				return ErrorCode.Success;
			}
		}
		m_status[i] = 0;
		return ErrorCode.Success;
	}

	/**
	 * A buffered run of one module: AI acquires into the buffer, AO and DO output from it, one
	 * section at a time at the clock rate.
	 */
	private final class Run implements Runnable {
		final ModuleType m_type;
		final BDaqDevice m_open;
		final NativeBuffer m_buffer;
		final int m_length;
		/**
		 * The data event first, the stopped event last.
		 */
		final EventId[] m_events;
		final PropertyId[] m_settings;
		boolean m_streaming;
		boolean m_active;
		int m_position;
		int m_sentSinceRefill;

		Run(ModuleType type, BDaqDevice open, NativeBuffer buffer, int length) {
			m_type = type;
			m_open = open;
			m_buffer = buffer;
			m_length = length;
			m_settings = type == ModuleType.DaqDio ? DigitalRun : AnalogRun;
			int first = (type == ModuleType.DaqAi ? EventId.EvtBufferedAiDataReady
				: type == ModuleType.DaqAo ? EventId.EvtBufferedAoDataTransmitted
				: EventId.EvtBufferedDoDataTransmitted).ordinal();
			m_events = new EventId[type == ModuleType.DaqAi ? 4 : 5];
			for (int i = 0; i < m_events.length; ++i)
				m_events[i] = EventId.values()[first + i];
		}

		public void run() {
			synchronized (DemoDevice.this) {
				for (int done = 0; m_active && (m_streaming || done < m_length); ) {
					int left = m_streaming ? m_length : m_length - done;
					int section = Int(m_type, m_settings[0]);
					if (section <= 0 || section > left)
						section = left;
					double rate = Dbl(m_type, m_settings[4]) * Int(m_type, m_settings[2]);
					Pause((long) (section * 1e9 / rate));
					if (!m_active)
						return;
					if (m_type == ModuleType.DaqAi)
						Acquire(section, rate);
					else
						Output(section);
					done += section;
				}
				if (!m_active)
					return;
				if (m_type != ModuleType.DaqAi) {
					Raise(this, m_events[3]);
					Raise(this, m_events[2]);
				}
				Finish(this);
			}
		}

		private void Pause(long nanos) {
			long end = System.nanoTime() + nanos;
			try {
				for (long left = nanos; m_active && left > 0; left = end - System.nanoTime())
					DemoDevice.this.wait(left / 1000000, (int) (left % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		private void Acquire(int section, double rate) {
			int start = Int(m_type, m_settings[1]);
			int channels = Int(m_type, m_settings[2]);
			for (int i = 0; i < section; ++i, m_position = (m_position + 1) % m_length)
				m_buffer.Set(m_position, AiRaw(start + m_position % channels));

			int ready = m_events[0].ordinal();
			int unread = m_status[ready] + section;
			if (unread > m_length) {
				int overrun = m_events[1].ordinal();
				m_status[overrun] += unread - m_length;
				m_offset[overrun] = m_offset[ready];
				Signal(m_open, m_events[1]);
				unread = m_length;
				m_offset[ready] = m_position;
			}
			m_status[ready] = unread;
			if (rate > AiCacheRate)
				Raise(this, m_events[2]);
			Signal(m_open, m_events[0]);
		}

		private void Output(int section) {
			if (m_streaming && m_sentSinceRefill >= m_length) {
				m_status[m_events[1].ordinal()] += section;
				m_offset[m_events[1].ordinal()] = m_position;
				Signal(m_open, m_events[1]);
			}
			int start = Int(m_type, m_settings[1]);
			int channels = Int(m_type, m_settings[2]);
			int[] before = m_doLatches.clone();
			for (int i = 0; i < section; ++i, m_position = (m_position + 1) % m_length) {
				int slot = m_position % channels;
				int raw = m_buffer.Get(m_position);
				if (m_type == ModuleType.DaqAo) {
					int ch = (start + slot) % AoChannels;
					double[] bounds = AoBounds(ch);
					m_aoOutputs[ch] = bounds[0] + raw * (bounds[1] - bounds[0]) / 4095;
				} else {
					m_doLatches[(start + slot) % Ports] = raw & 0xFF;
					// each scan sets the DI lines at once, so the interrupts look at whole scans
					if (slot == channels - 1) {
						Snap(before);
						before = m_doLatches.clone();
					}
				}
			}
			m_sentSinceRefill += section;
			int transmitted = m_events[0].ordinal();
			m_status[transmitted] = Math.min(m_length, m_status[transmitted] + section);
			Signal(m_open, m_events[0]);
		}
	}
}
