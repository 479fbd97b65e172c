// Stand-in for com.acs.smartcard.InternalErrorException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the reader failed.
package com.acs.smartcard;

public class InternalErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public InternalErrorException(String message) {
        super(message);
    }
}
