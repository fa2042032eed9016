package Automation.BDaq;

import java.util.ArrayList;

/**
 * A device that a control supports, with the indices of its suitable modules.
 */
public class DeviceTreeNode {
	public int DeviceNumber;
	public String Description;
	public ArrayList<Integer> ModulesIndex;
}
