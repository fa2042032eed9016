package Automation.BDaq;

/**
 * Which ports a buffered digital run scans; the members are those of IScanChannel, counted in ports.
 */
public interface IScanPort extends IScanChannel {
}
