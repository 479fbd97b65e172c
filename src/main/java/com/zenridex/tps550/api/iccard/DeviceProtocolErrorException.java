/*
 * Card error that ICCard creates, through the no-argument constructor, when the reader library
 * throws its protocol error exception of exactly that class.
 */
package com.zenridex.tps550.api.iccard;

public class DeviceProtocolErrorException extends ICCardException {
	
	private static final long serialVersionUID = 3481144417469054713L;

	public DeviceProtocolErrorException() {}
	
	public DeviceProtocolErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DeviceProtocolErrorException(String detailMessage) {
		super(detailMessage);
	}

	public DeviceProtocolErrorException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Fixed text, whatever message was passed in.
	 */
	public String getDescription() {
		return "Failed to transmit with current protocol!";
	}
	
}
