// Stand-in for com.acs.smartcard.DeviceProtocolErrorException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the reader broke its protocol.
package com.acs.smartcard;

public class DeviceProtocolErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceProtocolErrorException(String message) {
        super(message);
    }
}
