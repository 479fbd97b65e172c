// Stand-in for com.acs.smartcard.ProtocolMismatchException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the card supports none of the protocols asked for.
package com.acs.smartcard;

public class ProtocolMismatchException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProtocolMismatchException(String message) {
        super(message);
    }
}
