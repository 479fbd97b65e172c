// Stand-in for com.acs.smartcard.DevicePowerFailureException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when the card could not be powered.
package com.acs.smartcard;

public class DevicePowerFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public DevicePowerFailureException(String message) {
        super(message);
    }
}
