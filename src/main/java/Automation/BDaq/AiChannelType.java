package Automation.BDaq;

/**
 * How the signal type of analog input channels can be set: for all channels at once, or for each
 * even/odd pair of channels.
 */
public enum AiChannelType {
	AllSeDiffAdj,
	MixedSeDiffAdj
}
