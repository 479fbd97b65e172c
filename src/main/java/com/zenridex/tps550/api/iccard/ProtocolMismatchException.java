/*
 * Card error that ICCard creates with the no-argument constructor when any wrapped reader call
 * throws the library's protocol mismatch exception.
 */
package com.zenridex.tps550.api.iccard;

public class ProtocolMismatchException extends ICCardException {
	
	private static final long serialVersionUID = 5756689607375123307L;

	public ProtocolMismatchException() {}
	
	public ProtocolMismatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ProtocolMismatchException(String detailMessage) {
		super(detailMessage);
	}

	public ProtocolMismatchException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Fixed text, independent of any message.
	 */
	public String getDescription() {
		return "Protocol mismatch!";
	}
	
}
