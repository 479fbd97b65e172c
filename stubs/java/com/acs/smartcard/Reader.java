// Stand-in for com.acs.smartcard.Reader of the ACS smart card reader library (the SDK of the USB card
// reader device; no registry serves it, and the device cannot be had). A plain reader with one slot that
// holds a card: it reports the card states, resets and protocol selection that ICCard reads, and the card
// answers every command APDU with the status word 90 00. Only what the project calls.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Reader {

    /* card states */
    private static final int CARD_PRESENT = 2;
    private static final int CARD_NEGOTIABLE = 5;
    private static final int CARD_SPECIFIC = 6;

    /* power actions */
    private static final int CARD_POWER_DOWN = 0;
    private static final int CARD_COLD_RESET = 1;
    private static final int CARD_WARM_RESET = 2;

    /* protocols */
    private static final int PROTOCOL_UNDEFINED = 0;
    private static final int PROTOCOL_T0 = 1;
    private static final int PROTOCOL_T1 = 2;

    /** Answer to reset of the card in the slot (T=0 and T=1). */
    private static final byte[] ATR = {0x3B, (byte) 0x8E, (byte) 0x80, 0x01, (byte) 0x80, 0x31, (byte) 0x80, 0x66,
            (byte) 0xB0, (byte) 0x84, 0x0C, 0x01, 0x6E, 0x01, (byte) 0x83, 0x00, (byte) 0x90, 0x00, 0x1D};

    private final UsbManager manager;
    private UsbDevice device;
    private int state;
    private int protocol = PROTOCOL_UNDEFINED;
    private byte[] atr;

    public Reader(UsbManager manager) {
        if (manager == null) {
            throw new IllegalArgumentException("The USB manager must not be null.");
        }
        this.manager = manager;
    }

    /** Opens the reader attached as the given USB device. */
    public void open(UsbDevice device) {
        if (device == null || !manager.getDeviceList().containsKey(device.getDeviceName())) {
            throw new IllegalArgumentException("The device is not attached.");
        }
        this.device = device;
        state = CARD_PRESENT;
        protocol = PROTOCOL_UNDEFINED;
        atr = null;
    }

    public void close() {
        device = null;
        atr = null;
        protocol = PROTOCOL_UNDEFINED;
    }

    public boolean isOpened() {
        return device != null;
    }

    /** Powers the card down or resets it; a reset answers the card's ATR. */
    public byte[] power(int slotNum, int action) {
        checkSlot(slotNum);
        switch (action) {
            case CARD_POWER_DOWN:
                state = CARD_PRESENT;
                protocol = PROTOCOL_UNDEFINED;
                atr = null;
                return null;
            case CARD_COLD_RESET:
            case CARD_WARM_RESET:
                state = CARD_NEGOTIABLE;
                protocol = PROTOCOL_UNDEFINED;
                atr = ATR.clone();
                return atr.clone();
            default:
                throw new IllegalArgumentException("The action is invalid.");
        }
    }

    public byte[] getAtr(int slotNum) {
        checkSlot(slotNum);
        return atr == null ? null : atr.clone();
    }

    /** Selects T=1 when it is among the preferred protocols, else T=0; the card supports no other. */
    public int setProtocol(int slotNum, int preferredProtocols) throws UnpoweredCardException, ProtocolMismatchException {
        checkSlot(slotNum);
        if (atr == null) {
            throw new UnpoweredCardException("The card is not powered.");
        }
        if ((preferredProtocols & PROTOCOL_T1) != 0) {
            protocol = PROTOCOL_T1;
        } else if ((preferredProtocols & PROTOCOL_T0) != 0) {
            protocol = PROTOCOL_T0;
        } else {
            throw new ProtocolMismatchException("The card supports neither of the preferred protocols.");
        }
        state = CARD_SPECIFIC;
        return protocol;
    }

    public int getProtocol(int slotNum) {
        checkSlot(slotNum);
        return protocol;
    }

    public int getState(int slotNum) {
        checkSlot(slotNum);
        return state;
    }

    /** Sends a command APDU to the card; the response (status word 90 00) goes into recvBuffer. */
    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength)
            throws UnpoweredCardException, InvalidDeviceStateException, BufferOverflowException {
        checkSlot(slotNum);
        if (sendBuffer == null || sendBufferLength < 4 || sendBufferLength > sendBuffer.length
                || recvBuffer == null || recvBufferLength > recvBuffer.length) {
            throw new IllegalArgumentException("The buffer or its length is invalid.");
        }
        if (atr == null) {
            throw new UnpoweredCardException("The card is not powered.");
        }
        if (protocol == PROTOCOL_UNDEFINED) {
            throw new InvalidDeviceStateException("No protocol is selected.");
        }
        if (recvBufferLength < 2) {
            throw new BufferOverflowException("The receive buffer is too small.");
        }
        recvBuffer[0] = (byte) 0x90;
        recvBuffer[1] = 0x00;
        return 2;
    }

    private void checkSlot(int slotNum) {
        if (device == null) {
            throw new IllegalStateException("The reader is not opened.");
        }
        if (slotNum != 0) {
            throw new IllegalArgumentException("The slot number is invalid.");
        }
    }
}
