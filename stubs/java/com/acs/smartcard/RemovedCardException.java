// Stand-in for com.acs.smartcard.RemovedCardException of the ACS smart card reader library (the SDK of the card reader
// device; no registry serves it). A reader reports it when there is no card in the slot.
package com.acs.smartcard;

public class RemovedCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemovedCardException(String message) {
        super(message);
    }
}
