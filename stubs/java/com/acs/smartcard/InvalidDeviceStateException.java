// Stand-in for com.acs.smartcard.InvalidDeviceStateException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the reader or card is not in a state for the call.
package com.acs.smartcard;

public class InvalidDeviceStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDeviceStateException(String message) {
        super(message);
    }
}
