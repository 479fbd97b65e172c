package com.zenridex.tps550.api;

/**
 * Thrown when a device call is made before the device is opened.
 */
public class DeviceNotOpenException extends ZenridexException {
	
	private static final long serialVersionUID = 7302217386427019425L;

	public DeviceNotOpenException() {}
	
	public DeviceNotOpenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DeviceNotOpenException(String detailMessage) {
		super(detailMessage);
	}

	public DeviceNotOpenException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "The device is not open!";
	}
	
}
