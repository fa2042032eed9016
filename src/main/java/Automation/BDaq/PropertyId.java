/*
 * Names the properties of devices and their modules, in groups. The groups cover device identity,
 * analog channel settings, buffered analog input and output, digital input interrupts, buffered
 * digital output, and the read-only feature properties of analog and digital modules. The enum has
 * no toInt or lookup method, unlike the other enums nearby.
 */
package Automation.BDaq;

/**
 * The properties of devices and modules. The CFG_Feature* properties tell what a module can do and
 * are read-only.
 */
public enum PropertyId {
	// device
	CFG_Number,
	CFG_Description,

	// analog input and output channels
	CFG_ChannelCount,
	/**
	 * These take one value for each channel, as the OfChannels suffix shows, while CFG_CjcChannel
	 * and the two external reference values hold one value for the whole module.
	 */
	CFG_ConnectionTypeOfChannels,
	CFG_VrgTypeOfChannels,
	CFG_OrderOfChannels,
	CFG_BurnDetectedReturnTypeOfChannels,
	CFG_BurnoutReturnValueOfChannels,
	CFG_CjcChannel,
	CFG_CjcValue,
	CFG_ExtRefValueForUnipolar,
	CFG_ExtRefValueForBipolar,

	// buffered analog input and output
	CFG_SectionDataCount,
	CFG_ScanChannelStart,
	CFG_ScanChannelCount,
	CFG_ConvertClockSource,
	CFG_ConvertClockRatePerChannel,
	CFG_ScanClockSource,
	CFG_ScanClockRate,
	CFG_ScanCount,
	CFG_TriggerSource,
	CFG_TriggerSourceEdge,
	CFG_TriggerSourceLevel,
	CFG_TriggerAction,
	CFG_TriggerDelayCount,

	// digital input interrupts
	CFG_DiintTriggerEdgeOfChannels,
	CFG_DiintGateEnabledChannels,
	CFG_DiCosintEnabledChannels,
	CFG_DiPmintEnabledChannels,
	CFG_DiPmintValueOfPorts,

	// buffered digital output
	CFG_DoSectionDataCount,
	/**
	 * Same settings as the buffered analog group, but counted in ports instead of channels, and
	 * with no scan clock or scan count entries.
	 */
	CFG_DoScanPortStart,
	CFG_DoScanPortCount,
	CFG_DoConvertClockSource,
	CFG_DoConvertClockRatePerPort,
	CFG_DoTriggerSource,
	CFG_DoTriggerSourceEdge,
	CFG_DoTriggerSourceLevel,
	CFG_DoTriggerAction,
	CFG_DoTriggerDelayCount,

	// features of analog modules
	CFG_FeatureChannelNumberMax,
	CFG_FeatureChannelConnectionType,
	CFG_FeatureOverallVrgType,
	CFG_FeatureVrgTypes,
	CFG_FeatureExtRefRange,
	CFG_FeatureThermoSupported,
	CFG_FeatureCjcChannels,
	CFG_FeatureBurnoutDetectionChannels,
	CFG_FeatureBurnDetectedReturnTypes,
	CFG_FeatureBufferedAiSupported,
	CFG_FeatureBufferedAoSupported,
	CFG_FeatureBurstScanSupported,
	CFG_FeatureChannelStartBase,
	CFG_FeatureChannelCountBase,
	CFG_FeatureSamplingMethod,
	CFG_FeatureConvertClockSources,
	CFG_FeatureScanClockSources,
	CFG_FeatureTriggerSupported,
	CFG_FeatureTriggerSources,
	CFG_FeatureTriggerActions,

	// features of digital modules
	CFG_FeaturePortsCount,
	/**
	 * Each kind of interrupt (diint, cosint, pmint) has a Supported flag, followed by the channels
	 * or ports that support it.
	 */
	CFG_FeatureDiintSupported,
	CFG_FeatureDiintOfChannels,
	CFG_FeatureDiintGateOfChannels,
	CFG_FeatureDiCosintSupported,
	CFG_FeatureDiCosintOfPorts,
	CFG_FeatureDiPmintSupported,
	CFG_FeatureDiPmintOfPorts,
	CFG_FeatureBufferedDoSupported,
	CFG_FeatureDoSamplingMethod,
	CFG_FeatureDoConvertClockSources,
	CFG_FeatureDoTriggerSupported,
	CFG_FeatureDoTriggerSources,
	CFG_FeatureDoTriggerActions
}
