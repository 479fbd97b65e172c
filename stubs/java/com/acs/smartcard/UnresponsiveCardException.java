// Stand-in for com.acs.smartcard.UnresponsiveCardException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the card does not answer.
package com.acs.smartcard;

public class UnresponsiveCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnresponsiveCardException(String message) {
        super(message);
    }
}
