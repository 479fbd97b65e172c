/*
 * Stand-in for the native library wlt2bmp (libwlt2bmp.so) that com.cyleto.sdticreader.WltDec loads.
 * The real library decodes the photo of an ID card (WLT data) into a BMP; its decoder cannot be had.
 * This stand-in writes a plain BMP into the caller's buffer: a 24-bit image of the size the buffer
 * implies (102 x 126 pixels: 54 header bytes + 126 rows of 308 bytes = 38862 bytes), filled with one
 * light grey. The WLT input is not read.
 */
#include <jni.h>
#include <string.h>

#define BMP_WIDTH 102
#define BMP_HEIGHT 126
#define BMP_HEADER 54
#define BMP_ROW ((BMP_WIDTH * 3 + 3) & ~3)
#define BMP_SIZE (BMP_HEADER + BMP_ROW * BMP_HEIGHT)

static void put16(unsigned char *p, unsigned int v) {
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
}

static void put32(unsigned char *p, unsigned int v) {
    put16(p, v & 0xffff);
    put16(p + 2, (v >> 16) & 0xffff);
}

/* private static native int wlt2bmp(byte[] wlt, byte[] bmp); returns 1 when the BMP was written, 0 when it does not fit. */
JNIEXPORT jint JNICALL Java_com_cyleto_sdticreader_WltDec_wlt2bmp(JNIEnv *env, jclass cls, jbyteArray wlt, jbyteArray bmp) {
    unsigned char out[BMP_SIZE];
    (void) cls;
    (void) wlt;
    if (bmp == NULL || (*env)->GetArrayLength(env, bmp) < BMP_SIZE) {
        return 0;
    }
    memset(out, 0, BMP_HEADER);
    out[0] = 'B';
    out[1] = 'M';
    put32(out + 2, BMP_SIZE);          /* file size */
    put32(out + 10, BMP_HEADER);       /* offset of the pixels */
    put32(out + 14, 40);               /* BITMAPINFOHEADER */
    put32(out + 18, BMP_WIDTH);
    put32(out + 22, BMP_HEIGHT);       /* bottom-up rows */
    put16(out + 26, 1);                /* planes */
    put16(out + 28, 24);               /* bits per pixel */
    put32(out + 34, BMP_ROW * BMP_HEIGHT);
    put32(out + 38, 2835);             /* 72 dpi */
    put32(out + 42, 2835);
    memset(out + BMP_HEADER, 0xc0, BMP_ROW * BMP_HEIGHT);
    (*env)->SetByteArrayRegion(env, bmp, 0, BMP_SIZE, (const jbyte *) out);
    return 1;
}
