/*
 * Card error that ICCard returns when the reader library reports an invalid device state; the
 * mapping compares exact classes, so a library subclass falls through to the internal error
 * instead.
 */
package com.zenridex.tps550.api.iccard;

public class InvalidDeviceStateException extends ICCardException {
	
	private static final long serialVersionUID = -3231577622048235602L;

	public InvalidDeviceStateException() {}
	
	public InvalidDeviceStateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidDeviceStateException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidDeviceStateException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "Invalid state of the device or IC card!";
	}
	
}
