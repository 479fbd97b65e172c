/*
 * Passes input bytes to a native routine from the library loaded at class initialization and
 * returns its fixed 38862-byte output buffer.
 */
package com.cyleto.sdticreader;

public class WltDec {
	static {
		System.loadLibrary("wlt2bmp");
	}
public static byte[] decodeToBitmap(byte[] wlt)
{
    byte[] bmp = new byte[38862];
    wlt2bmp(wlt, bmp);
    return bmp;
}
private static native int wlt2bmp(byte[] wlt, byte[] bmp);

  public native int test(byte[] i);
}
