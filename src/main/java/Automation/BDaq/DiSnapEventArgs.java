package Automation.BDaq;

/**
 * The arguments of a digital input snap: the channel or port that raised the interrupt, and the
 * input ports as they were snapped.
 */
public class DiSnapEventArgs {
	public int SrcNum;
	public byte[] PortData;

	public DiSnapEventArgs(int srcNum, byte[] portData) {
		SrcNum = srcNum;
		PortData = portData.clone();
	}
}
