/*
 * Drives the static ICCard API through a whole reader session and its failure cases. initReader
 * picks the USB device for a reader id, and open() must come before any card call; power and
 * setProtocol then move the card from present to negotiable to specific before transmit works.
 * ICCard keeps its state across tests, so setUp and tearDown close it and point
 * zenridex.usb.devices at each test's own temporary folder, which attachReader fills.
 */
package com.zenridex.tps550.api.iccard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zenridex.tps550.api.DeviceAlreadyOpenException;
import com.zenridex.tps550.api.DeviceNotFoundException;
import com.zenridex.tps550.api.DeviceNotOpenException;
import com.zenridex.tps550.api.ZenridexException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** ICCard drives the card reader through the ACS Reader stand-in; the USB bus is a folder laid out as sysfs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICCardTest {

    /**
     * Five bytes, one more than the four the reader needs at least, so each transmit of it passes
     * the length check and reaches the card-state checks.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00};

    @Rule
    public TemporaryFolder bus = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        System.setProperty("zenridex.usb.devices", bus.getRoot().getPath());
        // Closing first keeps a reader left open by another test from making open() throw
        // DeviceAlreadyOpenException; closing an ICCard that is not open does not throw.
        ICCard.close();
    }

    @After
    public void tearDown() {
        ICCard.close();
        System.clearProperty("zenridex.usb.devices");
    }

    @Test
    public void sessionPowersTheCardSelectsTheProtocolAndTransmits() throws Exception {
        // Bus 1, device 4 gives the name /dev/bus/usb/001/004; the tests put the ICC reader at
        // port 1-1.2, the PSAM reader at 1-1.3 and the second PSAM reader at 1-1.4.
        UsbDevice device = attachReader("1-1.2", 1, 4, true);

        assertSame(device, ICCard.initReader(context, ICCard.ICC_ID));
        ICCard.open();
        assertTrue(ICCard.isOpen());
        assertEquals(ICCard.CARD_PRESENT, ICCard.getState());

        byte[] atr = ICCard.power(ICCard.CARD_COLD_RESET);
        assertTrue(atr.length > 0);
        assertArrayEquals(atr, ICCard.getAtr());
        assertEquals(ICCard.CARD_NEGOTIABLE, ICCard.getState());
        // Offered both protocols, the reader picks T=1 over T=0, and once a protocol is chosen the
        // card moves from negotiable to specific.
        assertEquals(ICCard.PROTOCOL_T1, ICCard.setProtocol(ICCard.PROTOCOL_T0 | ICCard.PROTOCOL_T1));
        assertEquals(ICCard.CARD_SPECIFIC, ICCard.getState());

        byte[] response = new byte[258];
        assertEquals(2, ICCard.transmit(SELECT, SELECT.length, response, response.length));
        assertEquals((byte) 0x90, response[0]);
        assertEquals(0x00, response[1]);

        // Powering down drops the state back to present, not negotiable, so a new reset is needed
        // before another command.
        ICCard.power(ICCard.CARD_POWER_DOWN);
        assertEquals(ICCard.CARD_PRESENT, ICCard.getState());
        ICCard.close();
        assertFalse(ICCard.isOpen());
    }

    @Test
    public void initReaderFindsOnlyAttachedReadersByIndex() throws Exception {
        try {
            ICCard.initReader(context, ICCard.ICC_ID);
            fail("no reader on the bus");
        } catch (DeviceNotFoundException expected) {
        }
        try {
            // 3 is not a reader id, so the call fails on its argument instead of on the bus.
            ICCard.initReader(context, 3);
            fail("3 names no reader");
        } catch (IllegalArgumentException expected) {
        }

        attachReader("1-1.2", 1, 4, true);
        attachReader("1-1.3", 1, 5, false); // on the bus, but not reported by the UsbManager
        try {
            // The 1-1.3 reader has its sysfs folder but no UsbManager entry, so it still counts as
            // not found.
            ICCard.initReader(context, ICCard.PSAM_ID);
            fail("the PSAM reader is not in the device list");
        } catch (DeviceNotFoundException expected) {
        }
        UsbDevice psam2 = attachReader("1-1.4", 1, 6, true);
        assertSame(psam2, ICCard.initReader(context, ICCard.PSAM2_ID));
    }

    @Test
    public void callsNeedAnOpenReaderAndOpeningTwiceIsRefused() throws Exception {
        attachReader("1-1.2", 1, 4, true);
        ICCard.initReader(context, ICCard.ICC_ID);
        try {
            ICCard.power(ICCard.CARD_COLD_RESET);
            fail("the reader is not open");
        } catch (DeviceNotOpenException expected) {
        }

        ICCard.open();
        expectFailure(DeviceAlreadyOpenException.class, new Call() {
            @Override
            public void run() throws ZenridexException {
                ICCard.open();
            }
        });
        try {
            // While a reader is open, another initReader is refused just like a second open().
            ICCard.initReader(context, ICCard.ICC_ID);
            fail("initReader while open");
        } catch (DeviceAlreadyOpenException expected) {
        }

        ICCard.close();
        ICCard.close();
        expectFailure(DeviceNotOpenException.class, new Call() {
            @Override
            public void run() throws ZenridexException {
                ICCard.transmit(SELECT, SELECT.length, new byte[2], 2);
            }
        });
    }

    @Test
    public void readerFaultsBecomeTheICCardExceptions() throws Exception {
        attachReader("1-1.2", 1, 4, true);
        ICCard.initReader(context, ICCard.ICC_ID);
        ICCard.open();

        // These exception names resolve to this package, not com.acs.smartcard, and expectFailure
        // wants the exact class, so each case shows ICCard turning the reader's exception into its
        // own class of the same name; here the reader is open but the card was never powered.
        expectFailure(UnpoweredCardException.class, new Call() {
            @Override
            public void run() throws ZenridexException {
                ICCard.transmit(SELECT, SELECT.length, new byte[2], 2);
            }
        });
        try {
            // An unknown reset type is an IllegalArgumentException, not a ZenridexException, so it
            // is caught here instead of by expectFailure.
            ICCard.power(7);
            fail("7 is no reset type");
        } catch (IllegalArgumentException expected) {
        }

        ICCard.power(ICCard.CARD_WARM_RESET);
        expectFailure(ProtocolMismatchException.class, new Call() {
            @Override
            public void run() throws ZenridexException {
                ICCard.setProtocol(ICCard.PROTOCOL_RAW);
            }
        });
        // The failed setProtocol left no protocol chosen, so the powered card still cannot take a
        // command.
        expectFailure(InvalidDeviceStateException.class, new Call() {
            @Override
            public void run() throws ZenridexException {
                ICCard.transmit(SELECT, SELECT.length, new byte[2], 2);
            }
        });
        ICCard.setProtocol(ICCard.PROTOCOL_T0);
        // With T=0 chosen, the one-byte receive buffer cannot hold the two-byte status word 90 00.
        expectFailure(NotEnoughBufferException.class, new Call() {
            @Override
            public void run() throws ZenridexException {
                ICCard.transmit(SELECT, SELECT.length, new byte[1], 1);
            }
        });
    }

    private interface Call {
        void run() throws ZenridexException;
    }

    /**
     * Passes only if call throws a ZenridexException of exactly type, not a subclass, with a
     * description; the AssertionError from fail() is no ZenridexException and so escapes the
     * catch.
     */
    private static void expectFailure(Class<? extends ZenridexException> type, Call call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (ZenridexException e) {
            assertEquals(type, e.getClass());
            assertNotNull(e.getDescription());
        }
    }

    /** Puts an ACS reader on the bus at the port, and into the UsbManager's device list when listed. */
    private UsbDevice attachReader(String port, int busNum, int devNum, boolean listed) throws IOException {
        File dir = new File(bus.getRoot(), port);
        assertTrue(dir.mkdirs());
        // Each file holds one value and a newline, as sysfs files do; the vendor id here matches
        // the 0x072f given to the UsbDevice below.
        write(new File(dir, "idVendor"), "072f");
        write(new File(dir, "busnum"), String.valueOf(busNum));
        write(new File(dir, "devnum"), String.valueOf(devNum));
        String name = String.format("/dev/bus/usb/%03d/%03d", busNum, devNum);
        UsbDevice device = new UsbDevice.Builder(name, 0x072f, 0x9000, 0, 0, 0, "ACS", "Reader", "1.00",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        if (listed) {
            // The second argument grants the app permission for the device; an unlisted reader
            // exists only as a folder.
            shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        }
        return device;
    }

    private static void write(File file, String text) throws IOException {
        FileWriter out = new FileWriter(file);
        try {
            out.write(text + "\n");
        } finally {
            out.close();
        }
    }
}
