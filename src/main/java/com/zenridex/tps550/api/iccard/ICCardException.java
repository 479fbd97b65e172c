package com.zenridex.tps550.api.iccard;

import com.zenridex.tps550.api.ZenridexException;

/**
 * Base of the exceptions ICCard throws for faults of the card or the card reader.
 */
public abstract class ICCardException extends ZenridexException {

	private static final long serialVersionUID = -5525838470862553183L;

	public ICCardException() {}

	public ICCardException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ICCardException(String detailMessage) {
		super(detailMessage);
	}

	public ICCardException(Throwable throwable) {
		super(throwable);
	}

}
