/*
 * Card error that ICCard returns when the reader library throws its unsupported card exception;
 * callers read the fixed text from getDescription rather than from a message.
 */
package com.zenridex.tps550.api.iccard;

public class UnsupportedCardException extends ICCardException {
	
	private static final long serialVersionUID = 1228204654879298707L;

	public UnsupportedCardException() {}
	
	public UnsupportedCardException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnsupportedCardException(String detailMessage) {
		super(detailMessage);
	}

	public UnsupportedCardException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "Unsupport type of the IC card!";
	}
	
}
