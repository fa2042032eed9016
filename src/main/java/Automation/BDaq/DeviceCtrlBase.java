package Automation.BDaq;

import java.util.ArrayList;

/**
 * The base class for DAQ device controls associated with a specific module type.
 */
/*package*/ class DeviceCtrlBase
{
	protected final boolean  DesignMode = false;
	private DeviceInformation m_selectedDevice = new DeviceInformation(-1);
	private BDaqDevice        m_device         = null;
	private BDaqModule        m_module         = null;
	private DeviceEventDelegate m_removed      = new DeviceEventDelegate();
	private DeviceEventDelegate m_recnnted     = new DeviceEventDelegate();
	private DeviceEventDelegate m_propChged    = new DeviceEventDelegate();
	/**
	 * One handler serves all three device events and dispatches on the event id.
	 */
	private NativeDeviceEventHandler m_nativeHandler = new NativeDeviceEventHandler();
	
	/**
	 * Creates an instance of the DeviceCtrlBase class.
	 */
	public DeviceCtrlBase() {
		// SptedType is overridable, so a subclass override runs here before that subclass's own
		// fields are initialized. For the base type DaqAny, DummyModules returns null, so m_module
		// starts as null.
		this.m_module = DummyModules.get( SptedType() );
	}

	@Override
	protected void finalize()
	{
		DeinitializeControl();
	}

	/**
	 * Cleans up any resources being used.
	 */
	public void Cleanup() {
		DeinitializeControl();
	}

	/**
	 * Updates the values of some properties that may be changed by the device driver.
	 * @return The error code that indicates success or failure when the properties are updated.
	 */
	public ErrorCode UpdateProperties() {
		// default behavior:
		// reload the device by the current device information, then update its property values.
		if( getInitialized() && m_selectedDevice.DeviceMode == AccessMode.ModeRead ) {
			// Take the copy before calling setSelectedDevice, because that call resets
			// m_selectedDevice. If reopening fails, the control is left uninitialized and
			// ErrorDeviceNotExist is returned.
			DeviceInformation info = getSelectedDevice(); 
			try {
				this.setSelectedDevice( info );
			} catch (final Exception e) { return ErrorCode.ErrorDeviceNotExist; }
		}
		return ErrorCode.Success;
	}

	/**
	 * Gets the structure that contains information about the device to be configured. This structure is associated with a device when necessary.
	 * @return A copy of the structure that contains information about the device.
	 */
	public DeviceInformation getSelectedDevice() {
		return m_selectedDevice.clone();
	}

	/**
	 * Sets the information about the device to be configured.
	 * @param deviceInfo The new information about the device.
	 */
	public void setSelectedDevice( DeviceInformation deviceInfo ) throws Exception {
		// The old device must be closed before the new info is stored. DeinitializeDevice resets
		// m_selectedDevice to -1 and would otherwise wipe the new value.
		if( getInitialized() )
			DeinitializeControl();

		// The control stores a copy, so later changes made by the caller to deviceInfo have no
		// effect.
		m_selectedDevice = deviceInfo.clone();

		if( !InitializeControl() ) {
			DeinitializeControl();
			throw new Exception("The device is not available");
		}
	}

	/**
	 * Gets a value that indicates whether the control has initialized with a valid device.
	 * @return true if the control has initialized with a valid device; otherwise, false.
	 */
	public boolean getInitialized() {
		if (m_device != null )
		  return true;
		else
		return false;
	}

	/**
	 * Indicates whether the control allows editing property settings.
	 * @return true if the control allows editing property settings, otherwise, false.
	 */
	public boolean CanEditProperty() {
		// A device opened with ModeRead is read-only, so editing is refused.
		if( getInitialized() && m_selectedDevice.DeviceMode != AccessMode.ModeRead )
			return true;
		else
			return false;
	}

	/**
	 * Gets the BDaqDevice object that is being controlled currently. 
	 * @return The BDaqDevice object that is being controlled currently.
	 */
	public BDaqDevice getDevice() {
		return m_device;
	}

	/**
	 * Gets the BDaqModule object that is being controlled currently. 
	 * @return The BDaqModule object that is being controlled currently.
	 */
	public BDaqModule getModule() {

		return m_module;
	}

	/**
	 * Gets a list of devices supported by this control.
	 */
	public ArrayList<DeviceTreeNode> getSupportedDevices() {

		return EnumerateDeviceTree();
	}

	/**
	 * Gets access modes supported by this control. These modes may be used to open a device in order to access it.
	 */
	public AccessMode[] getSupportedModes() {

		return SptedModes();
	}

    /**
     * Add a device removed event listener to the listener list. 
     */
	public void addRemovedListener( DeviceEventListener listener ) {

		if( listener != null ) {
			m_removed.add(listener);
			// Before a device is open, this returns ErrorDeviceNotOpened. The listener is still
			// kept, and InitializeControl registers the event once a device opens.
			RegisterNativeEvent( EventId.EvtDeviceRemoved, m_nativeHandler );
		}
	}

    /**
     * Remove a device removed event listener from the listener list.
     */
	public void removeRemovedListener( DeviceEventListener listener ) {

		if( listener != null ) {

			m_removed.remove(listener);
			// The native event is unregistered only when the last listener is gone.
			if( m_removed.isEmpty() )
				UnregisterNativeEvent(EventId.EvtDeviceRemoved, m_nativeHandler);
		}
	}

	/**
	 * Add a device reconnected event listener to the listener list.
	 */
	public void addReconnectedListener( DeviceEventListener listener ) {

		if( listener != null ) {

			m_recnnted.add(listener);
			RegisterNativeEvent(EventId.EvtDeviceReconnected, m_nativeHandler);
		}
	}

	/**
	 * Remove a device reconnected event listener from the listener list.
	 */
	public void removeReconnectedListener( DeviceEventListener listener ) {

		if (listener != null) {

			m_recnnted.remove( listener );
			if (m_recnnted.isEmpty())
				UnregisterNativeEvent(EventId.EvtDeviceReconnected, m_nativeHandler);
		}
	}

	/**
	 * Add a property changed event listener to the listener list.
	 */
	public void addPropertyChangedListener( DeviceEventListener listener ) {

		if( listener != null ) {

			m_propChged.add( listener );
			RegisterNativeEvent( EventId.EvtPropertyChanged, m_nativeHandler );
		}
	}

	/**
	 * Remove a property changed event listener from the listener list.
	 */
	public void removePropertyChangedListener( DeviceEventListener listener ) {

		if (listener != null) {

			m_propChged.remove( listener );
			if (m_propChged.isEmpty())
				UnregisterNativeEvent(EventId.EvtPropertyChanged, m_nativeHandler);
		}
	}

	protected ModuleType SptedType() {

		return ModuleType.DaqAny;
	}

	protected AccessMode[] SptedModes() {

		return new AccessMode[] { AccessMode.ModeRead, AccessMode.ModeWrite, AccessMode.ModeWriteWithReset };
	}

	protected boolean IsSuitable( BDaqModule module ) {
		return true;
	}

	protected boolean InitializeControl() {

		if( InitializeDevice() != ErrorCode.Success )
			return false;

		// register device event.
		if( !m_removed.isEmpty() )
			RegisterNativeEvent( EventId.EvtDeviceRemoved, m_nativeHandler );
		if( !m_recnnted.isEmpty() )
			RegisterNativeEvent( EventId.EvtDeviceReconnected, m_nativeHandler );
		if( !m_propChged.isEmpty() )
			RegisterNativeEvent( EventId.EvtPropertyChanged, m_nativeHandler );

		return true;
	}

	protected void DeinitializeControl() {

		// unregister device event.
		if( !m_removed.isEmpty() )
			UnregisterNativeEvent(EventId.EvtDeviceRemoved, m_nativeHandler);
		if( !m_recnnted.isEmpty() )
			UnregisterNativeEvent(EventId.EvtDeviceReconnected, m_nativeHandler);
		if( !m_propChged.isEmpty() )
			UnregisterNativeEvent(EventId.EvtPropertyChanged, m_nativeHandler);

		DeinitializeDevice();
	}

	protected ErrorCode RegisterNativeEvent( EventId id, NativeEventHandler handler ) {

		if( !getInitialized() )
			return ErrorCode.ErrorDeviceNotOpened;

		WaitHandle handle = GetNativeEventHandle(id);
		// A missing or zero handle means the device or module does not offer this event.
		if( handle == null || 0 == handle.getHandle() )
			return ErrorCode.ErrorEventNotSpted;

		GetNativeEventMonitor().RegisterEvent(handle, id, handler);
		return ErrorCode.Success;
	}

	protected void UnregisterNativeEvent( EventId id, NativeEventHandler handler ) {

		if( getInitialized() ) {

			WaitHandle handle = GetNativeEventHandle(id);
			if (handle != null)
				GetNativeEventMonitor().UnregisterEvent(handle, handler);
		}
	}

	protected WaitHandle GetNativeEventHandle( EventId id ) {

		WaitHandle handle = new WaitHandle();

		// device-level events are served by the device, all others by the module
		if( (EventId.EvtDeviceRemoved.toInt() <= id.toInt()) && (id.toInt() <= EventId.EvtPropertyChanged.toInt()) )
			m_device.Event.GetHandle(id, handle );
		else
			m_module.Event.GetHandle(id, handle );
		return handle;
	}

	protected int GetIntProperty( PropertyId id ) {

		return GetIntProperty( getModule().Property, id );
	}

	protected int GetIntProperty( BDaqProperty property, PropertyId id ) {

		IntByRef intBuf = new IntByRef( 0 );
		// If Get fails, intBuf keeps its initial value and 0 is returned.
		property.Get(id, intBuf);
		return intBuf.value;
	}

	protected double GetDblProperty( PropertyId id ) {

		return GetDblProperty( getModule().Property, id );
	}

	protected double GetDblProperty( BDaqProperty property, PropertyId id ) {

		DoubleByRef dblBuf = new DoubleByRef(0.0);
		property.Get(id, dblBuf);
		return dblBuf.value;
	}

	private ErrorCode InitializeDevice() {

		assert( m_device == null );
		// At least a description or a non-negative device number is required. When both are set,
		// the description is used.
		if( m_selectedDevice.Description == null && m_selectedDevice.DeviceNumber < 0 )
			return ErrorCode.ErrorDeviceNotExist;

		// The base type DaqAny is always rejected, so a subclass must override SptedType before
		// any device can be opened.
		if( m_selectedDevice.ModuleIndex < 0 || SptedType() == ModuleType.DaqAny )
			return ErrorCode.ErrorFuncNotSpted;

		ErrorCode ret;
		AccessMode newMode = m_selectedDevice.DeviceMode;
		BDaqDeviceByRef deviceRef = new BDaqDeviceByRef();

		if( m_selectedDevice.Description != null ) {

			ret = BDaqDevice.Open(m_selectedDevice.Description, newMode, deviceRef );
			if (ret != ErrorCode.Success)
				return ret;
			// After opening by description, the device number is filled in from the device itself.
			m_selectedDevice.DeviceNumber = GetIntProperty( deviceRef.Get().Property, PropertyId.CFG_Number );
		}
		else {

			ret = BDaqDevice.Open( m_selectedDevice.DeviceNumber, newMode, deviceRef );
			if( ret != ErrorCode.Success )
				return ret;

			int len = deviceRef.Get().Property.GetLength( PropertyId.CFG_Description );
			if( len > 0 ) {

				// len is treated as a byte count with two bytes per char, so a length of 64 gives
				// a 32-char buffer. trim() also strips trailing NUL padding, since it removes
				// every char up to U+0020.
				char[] buff = new char[len/2];
				deviceRef.Get().Property.Get( PropertyId.CFG_Description, len, buff );
				m_selectedDevice.Description = String.valueOf(buff).trim();
			}
		}

		BDaqByRef moduleRef = new BDaqByRef() {
			private BDaqModule value;
			@Override public BDaqModule Get() { return value; }
			@Override public void Set(BDaqModule value) { this.value = value; }
		};

		ret = deviceRef.Get().GetModule( SptedType(), m_selectedDevice.ModuleIndex, moduleRef );
		if( ret != ErrorCode.Success || !IsSuitable( moduleRef.Get() ) )
		{
			// The device is closed here and m_device stays null, so a failed module lookup never
			// leaves the control half-initialized.
			deviceRef.Get().Close();
			return ErrorCode.ErrorFuncNotSpted;
		}
		else {

			// m_device is set only after both the open and the module lookup succeed.
			// getInitialized depends on this.
			m_device = deviceRef.Get();
			m_module = moduleRef.Get();
			return ErrorCode.Success;
		}
	}

	private void DeinitializeDevice() {

		if( m_device != null ) {

			m_device.Close();
			m_device = null;
			m_module = DummyModules.get( SptedType() );
		}
		// The selected device is reset even when no device was open. A failed setSelectedDevice
		// therefore leaves -1 here.
		m_selectedDevice = new DeviceInformation(-1);
	}

	private NativeEventMonitor GetNativeEventMonitor() {

		return NativeEventMonitor.getInstance();
	}

	protected ArrayList<DeviceTreeNode> EnumerateDeviceTree() {

		final ArrayList<DeviceTreeNode> avlbNodes = new ArrayList<DeviceTreeNode>();

		BDaqEnumerator.EnumerateDevices( SptedType(), new BDaqEnumerator.EnumDeviceDelegate() {

					@Override
					public boolean CheckDevice( BDaqEnumerator.EnumDeviceArgs devArgs ) {

						DeviceTreeNode node = new DeviceTreeNode();
						node.DeviceNumber = devArgs.DeviceNumber;
						node.Description  = devArgs.Description;
						node.ModulesIndex = null;

						BDaqByRef moduleRef = new BDaqByRef() {
							private BDaqModule value;
							@Override public BDaqModule Get() { return value; }
							@Override public void Set(BDaqModule value) { this.value = value; }
						};

						// Module indices are probed from 0 until GetModule fails, and only
						// suitable modules are recorded.
						for( int i=0;;++i ) 
						{
							if( devArgs.Device.GetModule( SptedType(), i, moduleRef ) != ErrorCode.Success )
								break;

							if( IsSuitable(moduleRef.Get()) ) {
								if( node.ModulesIndex == null )
									node.ModulesIndex = new ArrayList<Integer>(1);
								node.ModulesIndex.add(i);
							}
						}
						// A device with no suitable module is left out of the list.
						if( node.ModulesIndex != null && !node.ModulesIndex.isEmpty() )
							avlbNodes.add(node);
						return true;
					}
				} );
		return avlbNodes;
	}

	
	private final class NativeDeviceEventHandler implements NativeEventHandler {

		public void OnNativeEvent( EventId id ) {

			switch( id ) {
			case EvtDeviceRemoved:    m_removed.fireEvent(DeviceCtrlBase.this, DeviceEventArgs.Empty);    break;
			case EvtDeviceReconnected:m_recnnted.fireEvent(DeviceCtrlBase.this, DeviceEventArgs.Empty);   break;
			case EvtPropertyChanged:  m_propChged.fireEvent(DeviceCtrlBase.this, DeviceEventArgs.Empty);  break;
			default: break;
			}
		}
	}
	
	private static class DummyModules {
		private static BDaqAi   aiDummy   = new BDaqAi(0);
		private static BDaqAo   aoDummy   = new BDaqAo(0);
		private static BDaqDio  dioDummy  = new BDaqDio(0);
		private static BDaqCntr cntrDummy = new BDaqCntr(0);
		
		public static BDaqModule get( ModuleType modType ) {
			switch( modType ) {
			case DaqAi:      return aiDummy;
			case DaqAo:      return aoDummy;
			case DaqDio:     return dioDummy;
			case DaqCounter: return cntrDummy;
			}
			// Types without a dummy module, such as DaqAny, map to null.
			return null;
		}
	};
}
