package Automation.BDaq;

/**
 * How a device is opened: read-only, writable, or writable with its settings reset to the defaults.
 */
public enum AccessMode {
	ModeRead,
	ModeWrite,
	ModeWriteWithReset
}
