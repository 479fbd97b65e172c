// Stand-in for com.acs.smartcard.UnpoweredCardException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the card is not powered.
package com.acs.smartcard;

public class UnpoweredCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnpoweredCardException(String message) {
        super(message);
    }
}
