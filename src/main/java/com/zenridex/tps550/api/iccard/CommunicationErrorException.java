/*
 * A checked ICCardException, and so also a ZenridexException. Each constructor passes its message
 * and cause on to the base class unchanged.
 */
package com.zenridex.tps550.api.iccard;

/**
 * Thrown by ICCard in place of the ACS communication error exception.
 */
public class CommunicationErrorException extends ICCardException {
	
	private static final long serialVersionUID = -6640286019487315528L;

	public CommunicationErrorException() {}
	
	public CommunicationErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CommunicationErrorException(String detailMessage) {
		super(detailMessage);
	}

	public CommunicationErrorException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Fixed text for every instance, independent of the detail message given to the constructor.
	 */
	public String getDescription() {
		return "Failed to communicate with the reader!";
	}
	
}
