package com.zenridex.tps550.api;

/**
 * Base of the exceptions the TPS550 device API throws. Each subclass names its fault in
 * getDescription.
 */
public abstract class ZenridexException extends Exception {

	private static final long serialVersionUID = 6081420187324706171L;

	public ZenridexException() {}

	public ZenridexException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ZenridexException(String detailMessage) {
		super(detailMessage);
	}

	public ZenridexException(Throwable throwable) {
		super(throwable);
	}

	public abstract String getDescription();

}
