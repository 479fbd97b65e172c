// Stand-in for com.acs.smartcard.BufferOverflowException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the receive buffer is too small for the response.
package com.acs.smartcard;

public class BufferOverflowException extends Exception {

    private static final long serialVersionUID = 1L;

    public BufferOverflowException(String message) {
        super(message);
    }
}
