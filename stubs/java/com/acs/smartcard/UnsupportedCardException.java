// Stand-in for com.acs.smartcard.UnsupportedCardException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the card is of a type the reader cannot use.
package com.acs.smartcard;

public class UnsupportedCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedCardException(String message) {
        super(message);
    }
}
