/*
 * Decodes, crops, scales and rotates bitmaps for the app's image screens. Decoding takes two
 * passes: a bounds-only decode reads the picture's size, sampleSize picks a power-of-two
 * subsampling from it, and the real decode then loads a smaller bitmap. getResizedBitmap with a
 * ContentResolver chains that with an exact scale. One rotation helper rewrites a JPEG file in
 * place; the other returns a rotated, rescaled copy. The forms that take a Bitmap return null when
 * given null.
 */
package com.fendevel.smartcity311.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the photo and avatar screens. The ContentResolver forms return null when the
 * picture cannot be read; callers treat that as an invalid image.
 */
public class BmpUtils {

    /**
     * Cuts the centred square out of the bitmap.
     */
    public static Bitmap cropBitmapToSquare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A square input comes back as the same object, not a copy, so recycling the input also
        // recycles the result in that case.
        if (width == height) {
            return bitmap;
        }
        // For example, 400x300 gives size 300 and offsets (50, 0), which keeps columns 50 to 349
        // at full height.
        int size = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // With maxSize 1000, 4000x3000 has ratio 1.33 and becomes 1000x750, while 3000x4000 has
        // ratio 0.75 and becomes 750x1000. A square falls to the else branch and becomes
        // 1000x1000. Smaller pictures are scaled up the same way.
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            // Math.max keeps a very thin picture from getting a side of 0, which
            // createScaledBitmap rejects.
            height = Math.max(1, (int) (maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, (int) (maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getResizedBitmap(ContentResolver resolver, Uri uri, int maxSize) {
        // Subsampling first keeps the decoded bitmap near the target size, and the exact scale
        // then fits the longer side to maxSize. A null from the decode stays null.
        return getResizedBitmap(getResampledBitmap(resolver, uri, maxSize), maxSize);
    }

    /**
     * Decodes a JPEG with the largest power-of-two subsampling that keeps both sides at least size.
     */
    public static Bitmap getResampledBitmap(byte[] jpeg, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight, which
        // sampleSize needs before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    public static Bitmap getResampledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getResampledBitmap(ContentResolver resolver, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            // The first decode uses up the stream, so it is closed and the Uri is opened again for
            // the real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, size);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            LogTag.e(e.getMessage());
            return null;
        }
    }

    /**
     * Rotates the JPEG file at path by the given degrees and writes it back in place.
     */
    public static void rotateBitmap(String path, int degrees) {
        // Any multiple of 360, including 0 and negatives such as -360, leaves the file untouched.
        if (degrees % 360 == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An unreadable file is left as it is, and the caller is not told.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            // The file is overwritten with a new JPEG at quality 90. Each call re-encodes the
            // picture, and a second call rotates it again.
            FileOutputStream out = new FileOutputStream(path);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            LogTag.e(e.getMessage());
        }
    }

    /**
     * Rotates the bitmap by the given degrees and scales the result to width x height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the rotated bitmap has its sides swapped, so width and height
        // should be given in the rotated orientation to avoid stretching.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return Bitmap.createScaledBitmap(rotated, width, height, true);
    }

    private static int sampleSize(BitmapFactory.Options options, int size) {
        int sample = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Doubling stops before either side would fall below size. For example, 4000x3000 with
        // size 1000 reaches 2 (2000x1500), then stops because 3000/4 = 750 is under 1000. A size
        // of 0 or less keeps 1, which means a full-size decode.
        while (size > 0 && width / (sample * 2) >= size && height / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }
}
