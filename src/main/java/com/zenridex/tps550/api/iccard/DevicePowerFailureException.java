/*
 * Card error that ICCard's exception mapping creates, through the no-argument constructor, when
 * the reader library throws its power failure exception.
 */
package com.zenridex.tps550.api.iccard;

public class DevicePowerFailureException extends ICCardException {
	
	private static final long serialVersionUID = -8534648343460155285L;

	public DevicePowerFailureException() {}
	
	public DevicePowerFailureException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DevicePowerFailureException(String detailMessage) {
		super(detailMessage);
	}

	public DevicePowerFailureException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Fixed text, independent of any constructor message.
	 */
	public String getDescription() {
		return "Failed to power on the card!";
	}
	
}
