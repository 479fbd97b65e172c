/*
 * Card error that ICCard returns when a wrapped reader call throws the library's unpowered card
 * exception; getDescription gives the same fixed text for every instance.
 */
package com.zenridex.tps550.api.iccard;

public class UnpoweredCardException extends ICCardException {
	
	private static final long serialVersionUID = -2027363447600681952L;

	public UnpoweredCardException() {}
	
	public UnpoweredCardException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnpoweredCardException(String detailMessage) {
		super(detailMessage);
	}

	public UnpoweredCardException(Throwable throwable) {
		super(throwable);
	}
	
	public String getDescription() {
		return "The IC card is not powed!";
	}
	
}
