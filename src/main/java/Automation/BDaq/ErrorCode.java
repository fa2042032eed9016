package Automation.BDaq;

/**
 * The result of a driver or control call.
 */
public enum ErrorCode {
	Success,
	ErrorBufferTooSmall,
	ErrorDeviceNotExist,
	ErrorDeviceNotOpened,
	ErrorEventNotSpted,
	ErrorFuncBusy,
	ErrorFuncNotInited,
	ErrorFuncNotSpted,
	ErrorParamFmtUnexpted,
	ErrorParamOutOfRange,
	ErrorPrivilegeNotHeld,
	ErrorPropNotSpted,
	ErrorPropReadOnly,
	ErrorPropValueNotSpted
}
