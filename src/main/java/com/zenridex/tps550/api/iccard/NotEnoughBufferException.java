/*
 * A checked ICCardException whose constructors forward any detail message and cause to the base
 * class, leaving both unset in the no-argument form.
 */
package com.zenridex.tps550.api.iccard;

/**
 * Thrown by ICCard in place of the ACS buffer overflow exception.
 */
public class NotEnoughBufferException extends ICCardException {
	
	private static final long serialVersionUID = 4435103695839266604L;

	public NotEnoughBufferException() {}
	
	public NotEnoughBufferException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotEnoughBufferException(String detailMessage) {
		super(detailMessage);
	}

	public NotEnoughBufferException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Returns the same fixed text whatever message was passed.
	 */
	public String getDescription() {
		return "The receive buffer is not big enough!";
	}
	
}
