/*
 * A checked ZenridexException whose constructors hand any message and cause straight to the base
 * class.
 */
package com.zenridex.tps550.api;

/**
 * Thrown for a device fault that no other exception names.
 */
public class InternalErrorException extends ZenridexException {
	
	private static final long serialVersionUID = -1597723850191347280L;

	public InternalErrorException() {}
	
	public InternalErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InternalErrorException(String detailMessage) {
		super(detailMessage);
	}

	public InternalErrorException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Returns a fixed text that does not depend on the detail message or cause.
	 */
	public String getDescription() {
		return "Internal error of the device!";
	}
	
}
