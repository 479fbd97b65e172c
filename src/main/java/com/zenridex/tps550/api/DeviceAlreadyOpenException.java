package com.zenridex.tps550.api;

/**
 * Thrown when a device is opened or initialized again while it is open.
 */
public class DeviceAlreadyOpenException extends ZenridexException {
	
	private static final long serialVersionUID = 2851930472156630811L;

	public DeviceAlreadyOpenException() {}
	
	public DeviceAlreadyOpenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DeviceAlreadyOpenException(String detailMessage) {
		super(detailMessage);
	}

	public DeviceAlreadyOpenException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "The device is already open!";
	}
	
}
