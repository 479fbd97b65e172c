package com.zenridex.tps550.api.iccard;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.acs.smartcard.BufferOverflowException;
import com.acs.smartcard.InternalErrorException;
import com.acs.smartcard.Reader;
import com.zenridex.tps550.api.DeviceAlreadyOpenException;
import com.zenridex.tps550.api.DeviceNotFoundException;
import com.zenridex.tps550.api.DeviceNotOpenException;
import com.zenridex.tps550.api.ZenridexException;
import com.zenridex.tps550.api.usb.UsbUtil;

import java.util.Collection;

/**
 * 本类用于读取ICC智能卡时的初始化，寻卡，交易命令发送等功能。
 * 使用示例如下：<br>
 * <pre>
 * ICCard.initReader(this, ICCard.ICC_ID);
 * ICCard.open();
 * ICCard.power(ICCard.CARD_WARM_RESET);
 * ICCard.setProtocol(ICCard.PROTOCOL_UNDEFINED);
 * ICCard.getState();
 * ICCard.transmit(bytesSend, iSendLen, bytesRecv, iRecvLen);
 * ICCard.power(ICCard.CARD_POWER_DOWN);
 * ICCard.close();
 * </pre>
 */
public class ICCard {

	/**
	 * All state is static, so a process drives one reader at a time. initReader selects the device
	 * and open connects to it.
	 */
	private static boolean openFlag = false; // open flag 读卡器是否开启
	private static Reader  reader = null; // reader 读卡器
	/**
	 * Slot index passed to every Reader call. Nothing in this class changes it from 0.
	 */
	private static int     readerNo = 0; // reader number 读卡器序号
	private static UsbDevice usbDevice = null; // reader usbDevice USB设备
	
	public static final int ICC_ID   = 0; // 接触式IC卡ID
	public static final int PSAM_ID  = 1; // PSAM 卡ID
	public static final int PSAM2_ID = 2; // PSAM2 卡ID
	
	/* reset types */
	public static final int CARD_POWER_DOWN = 0;
	public static final int CARD_COLD_RESET = 1;
	public static final int CARD_WARM_RESET = 2;
	
	/* card states */
	public static final int CARD_SWALLOWED = 3; //  a smart card is currently swallowed.
	public static final int CARD_POWERED = 4; //  a smart card is powered.
	public static final int CARD_NEGOTIABLE = 5; //  a smart card is in Negotiable state.
	public static final int CARD_SPECIFIC = 6; //  a smart card is in Specific state.
	/**
	 * State values are a separate set from the reset types, so CARD_ABSENT and CARD_COLD_RESET are
	 * both 1.
	 */
	public static final int CARD_ABSENT = 1; // a smart card is absent (or removed).
	public static final int CARD_PRESENT = 2; // a smart card is present (or inserted).
	public static final int CARD_UNKNOWN = 0;// the device is unknown.
	
	/* protocol types */
	public static final int PROTOCOL_UNDEFINED = 0x00;
	/**
	 * Protocol values are distinct bits, so PROTOCOL_T0 | PROTOCOL_T1 = 3 names both.
	 */
	public static final int PROTOCOL_T0 = 0x01;
	public static final int PROTOCOL_T1 = 0x02;
	public static final int PROTOCOL_RAW = 0x10000;
	
	/**
	 * Matching is on the exact class, so subclasses of these ACS exceptions fall through to the
	 * last branch. The result is built with no message or cause, which drops the original detail.
	 */
	private static ZenridexException converException(Exception exception) {
		if (exception.getClass() == BufferOverflowException.class) {
			return new com.zenridex.tps550.api.iccard.NotEnoughBufferException();
		} else if(exception.getClass() == com.acs.smartcard.CommunicationErrorException.class) {
			return new com.zenridex.tps550.api.iccard.CommunicationErrorException();
		} else if(exception.getClass() == com.acs.smartcard.DevicePowerFailureException.class) {
			return new com.zenridex.tps550.api.iccard.DevicePowerFailureException();
		} else if(exception.getClass() == com.acs.smartcard.DeviceProtocolErrorException.class) {
			return new com.zenridex.tps550.api.iccard.DeviceProtocolErrorException();
		} else if(exception.getClass() == InternalErrorException.class) {
			return new com.zenridex.tps550.api.InternalErrorException();
		} else if(exception.getClass() == com.acs.smartcard.InvalidDeviceStateException.class) {
			return new com.zenridex.tps550.api.iccard.InvalidDeviceStateException();
		} else if(exception.getClass() == com.acs.smartcard.ProtocolMismatchException.class) {
			return new com.zenridex.tps550.api.iccard.ProtocolMismatchException();
		} else if(exception.getClass() == com.acs.smartcard.RemovedCardException.class) {
			return new com.zenridex.tps550.api.iccard.RemovedCardException();
		} else if(exception.getClass() == com.acs.smartcard.UnpoweredCardException.class) {
			return new com.zenridex.tps550.api.iccard.UnpoweredCardException();
		} else if(exception.getClass() == com.acs.smartcard.UnresponsiveCardException.class) {
			return new com.zenridex.tps550.api.iccard.UnresponsiveCardException();
		} else if(exception.getClass() == com.acs.smartcard.UnsupportedCardException.class) {
			return new com.zenridex.tps550.api.iccard.UnsupportedCardException();
		} else {
			// Only unmapped exceptions are logged here. Callers also print every stack trace
			// before converting.
			Log.e("Error", Log.getStackTraceString(exception));
			return new com.zenridex.tps550.api.InternalErrorException();
		}
	}
	
	/**
	 * 初始化接触式IC卡读卡器。
	 * 根据用户的读卡器ID获取相应的 USB 口的设备文件名， 该文件名被保存在
	 * usbPath 中。系统接着获取 usbManager，并通过 usbManager 得到设备列表信息。通过循环查找
	 * 列表中相应的 USB 设备进行初始化。
	 * @param context 上下文环境
	 * @param iID 读卡器ID：接触式IC卡为0，PSAM卡为1，PSAM2卡为2。
	 * @return 找到的 USB 设备
	 * @throws ZenridexException 设备异常
	 */
	public static UsbDevice initReader(Context context, int iID) throws ZenridexException {
		// Re-initializing while open is refused. Call close first to switch to another reader ID.
		if (openFlag) {
			throw new DeviceAlreadyOpenException();
		}

		// 根据需求的设备ID号获取相应的usb设备的文件名。
		String usbPath = null;
		// Each reader ID maps to the same UsbUtil index. Any other ID throws before any state
		// changes.
		switch (iID) {
		case ICC_ID: 
			usbPath = UsbUtil.getUsbDevice(0); 
			break;
		case PSAM_ID: 
			usbPath = UsbUtil.getUsbDevice(1); 
			break;
		case PSAM2_ID: 
			usbPath = UsbUtil.getUsbDevice(2); 
			break;
		default: 
			throw new IllegalArgumentException();
		}
		if (usbPath == null) {
			throw new DeviceNotFoundException();
		}
		Log.w("ICCard", "initReader path:" + usbPath);

		// 获取 UsbManager 并创建读卡器。
		UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		// The reader is created before the search, so it is replaced even when no device matches.
		reader = new Reader(manager);

		// 查找 USB 口，并创建相应的 usbDevice 进行返回。
		Collection<UsbDevice> list = manager.getDeviceList().values();
		for (UsbDevice device : list) {
			// A device matches only when its name equals the path string exactly.
			if (device.getDeviceName().equals(usbPath)) {
				usbDevice = device;
				return usbDevice;
			}
		}
		throw new DeviceNotFoundException();
	}
	
	/**
	 * 开启读卡器。调用 ACS 库进行操作。
	 * @throws ZenridexException 设备异常
	 */
	public static synchronized void open() throws ZenridexException { // open reader 开启读卡器
		// initReader must have succeeded first. Otherwise reader or usbDevice is null and
		// DeviceNotFoundException is thrown.
		if (openFlag) {
			throw new DeviceAlreadyOpenException();
		}
		// 如果设备未就绪，则抛出设备未找到异常
		if (reader == null) {
			throw new DeviceNotFoundException();
		} else if (usbDevice == null) {
			throw new DeviceNotFoundException();
		} else {
			try {
				reader.open(usbDevice);
				// The flag is set only after reader.open returns, so a failed open leaves the
				// class closed.
				openFlag = true;
			} catch (Exception exception) {
				exception.printStackTrace();
				throw converException(exception);
			}
		}
	}
	
	/**
	 * 关闭读卡器。调用 ACS 库进行操作。
	 */
	public static synchronized void close() {
		// Closing when not open only clears the flag, so close can be called repeatedly.
		if (openFlag) {
			reader.close();
		}
		openFlag = false;
	}
	
	/**
	 * 判断读卡器是否已开启。
	 */
	public static synchronized boolean isOpen() {
		if (!openFlag) {
			return false;
		} else {
			// This also asks the reader, so it can return false while openFlag is still true.
			return reader.isOpened();
		}
	}
	
	/**
	 * 返回读卡器ID
	 */
	public static int getDeviceId() {
		synchronized (ICCard.class) {
			return 0;
		}
	}
	
	/**
	 * 卡上电
	 * @param iResetType
	 * @return byte array as ATR
	 * @throws ZenridexException
	 */
	public static synchronized byte[] power(int iResetType) throws ZenridexException {
		if (!openFlag) {
			throw new DeviceNotOpenException();
		}
		byte[] bytes = null;
		// The switch only validates the reset type. Unknown values throw IllegalArgumentException
		// before the reader is touched.
		switch (iResetType) {
			case CARD_POWER_DOWN:
				iResetType = CARD_POWER_DOWN;
				break;
			case CARD_COLD_RESET:
				iResetType = CARD_COLD_RESET;
				break;
			case CARD_WARM_RESET:
				iResetType = CARD_WARM_RESET;
				break;
			default:	
				throw new IllegalArgumentException();
		}
		try {
			// Per the method doc, the bytes returned are the card's ATR.
			bytes = reader.power(readerNo, iResetType);
		
		} catch(Exception exception) {
			exception.printStackTrace();
			throw converException(exception);
		}
		return bytes;
	}
	
	/* read the ATR of inserted card */
	public static synchronized byte[] getAtr() throws ZenridexException {
		if (!openFlag) {
			throw new DeviceNotOpenException();
		}
		try {
			return reader.getAtr(readerNo);
			
		} catch(Exception exception) {
			exception.printStackTrace();
			throw converException(exception);
		}
	}
	
	/* select the communication protocol of the inserted card. */
	public static synchronized int setProtocol(int preferredProtocols) throws ZenridexException {
		if (!openFlag) {
			throw new DeviceNotOpenException();
		}
		try {
			// Returns the protocol the reader actually selected from the preferred set.
			return reader.setProtocol(readerNo, preferredProtocols);
			
		} catch(Exception exception) {
			exception.printStackTrace();
			throw converException(exception);
		}
	}
	
	/* return the current protocol of the inserted card. */
	public static synchronized int getProtocol() throws ZenridexException {
		if (!openFlag) {
			throw new DeviceNotOpenException();
		}
		try {
			return reader.getProtocol(readerNo);
			
		} catch(Exception exception) {
			exception.printStackTrace();
			throw converException(exception);
		}
	}
	
	public static synchronized int getState() throws ZenridexException {
		if (!openFlag) {
			throw new DeviceNotOpenException();
		}
		try {
			return reader.getState(readerNo);
			
		} catch(Exception exception) {
			exception.printStackTrace();
			throw converException(exception);
		}
	}
	
	/* transmit the issued APDU to the inserted card */
	public static synchronized int transmit(byte[] byteSend, int iSendLen, byte[] byteRecv, int iRecvLen) throws ZenridexException {
		if (!openFlag) {
			throw new DeviceNotOpenException();
		}
		try {
			// send the APDU to the inserted card 发送 APDU 命令
			return reader.transmit(readerNo, byteSend, iSendLen, byteRecv, iRecvLen);
		} catch(Exception exception) {
			exception.printStackTrace();
			throw converException(exception);
		}
	}
	
}
