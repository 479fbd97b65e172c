/*
 * Card error that ICCard creates when the reader library throws its unresponsive card exception;
 * since the mapping uses the no-argument constructor, the library exception is not passed along as
 * the cause.
 */
package com.zenridex.tps550.api.iccard;

public class UnresponsiveCardException  extends ICCardException {
	
	private static final long serialVersionUID = 8127488922351792117L;

	public UnresponsiveCardException() {}
	
	public UnresponsiveCardException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnresponsiveCardException(String detailMessage) {
		super(detailMessage);
	}

	public UnresponsiveCardException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "Cannot get response of the IC card!";
	}

}
