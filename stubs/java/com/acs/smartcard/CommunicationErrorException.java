// Stand-in for com.acs.smartcard.CommunicationErrorException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the reader does not answer.
package com.acs.smartcard;

public class CommunicationErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommunicationErrorException(String message) {
        super(message);
    }
}
