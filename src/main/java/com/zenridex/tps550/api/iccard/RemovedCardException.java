/*
 * A checked ICCardException carrying an optional message and cause, both forwarded unchanged to
 * the base class by its constructors.
 */
package com.zenridex.tps550.api.iccard;

/**
 * Thrown by ICCard when the ACS library reports a removed card.
 */
public class RemovedCardException extends ICCardException {
	
	private static final long serialVersionUID = 1867723521960322347L;

	public RemovedCardException() {}
	
	public RemovedCardException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RemovedCardException(String detailMessage) {
		super(detailMessage);
	}

	public RemovedCardException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Fixed description, the same for every instance regardless of the detail message.
	 */
	public String getDescription() {
		return "The IC card has been removed!";
	}
	
}
