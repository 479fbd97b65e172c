package com.zenridex.tps550.api.usb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the device file of the card readers on the TPS550's USB bus. The readers are ACS devices
 * (USB vendor id 072f); ICCard asks for them by index: 0 the contact IC card reader, 1 the PSAM
 * reader, 2 the PSAM2 reader, in the order of their USB ports.
 */
public class UsbUtil {

	/** USB vendor id of the ACS card readers. */
	private static final String READER_VENDOR_ID = "072f";

	/**
	 * The kernel's list of USB devices. The system property "zenridex.usb.devices" points it at
	 * another directory of the same layout.
	 */
	private static final String USB_DEVICES = "/sys/bus/usb/devices";

	/**
	 * Returns the device file name of the index-th card reader, in the form UsbDevice.getDeviceName
	 * gives ("/dev/bus/usb/001/004"), or null when there are not that many readers.
	 */
	public static String getUsbDevice(int index) {
		File root = new File(System.getProperty("zenridex.usb.devices", USB_DEVICES));
		String[] names = root.list();
		if (names == null || index < 0) {
			return null;
		}
		// Port paths ("1-1.2") sort in the order of the ports.
		Arrays.sort(names);
		List<String> readers = new ArrayList<String>();
		for (String name : names) {
			File dir = new File(root, name);
			String vendor = readLine(new File(dir, "idVendor"));
			if (READER_VENDOR_ID.equalsIgnoreCase(vendor)) {
				String bus = readLine(new File(dir, "busnum"));
				String dev = readLine(new File(dir, "devnum"));
				if (bus != null && dev != null) {
					readers.add(String.format("/dev/bus/usb/%03d/%03d",
							Integer.parseInt(bus), Integer.parseInt(dev)));
				}
			}
		}
		return index < readers.size() ? readers.get(index) : null;
	}

	private static String readLine(File file) {
		if (!file.isFile()) {
			return null;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String line = in.readLine();
			return line == null ? null : line.trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
