package com.zenridex.tps550.api;

/**
 * Thrown when the requested device is not attached or was not initialized.
 */
public class DeviceNotFoundException extends ZenridexException {
	
	private static final long serialVersionUID = -4177032841525730126L;

	public DeviceNotFoundException() {}
	
	public DeviceNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DeviceNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public DeviceNotFoundException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "The device is not found!";
	}
	
}
