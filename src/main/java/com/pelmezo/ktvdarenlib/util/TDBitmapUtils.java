/*
 * Blurs a bitmap in native code loaded by the static block. blur picks the native routine that
 * matches the given pixel config and writes into resultBitmap using the radius.
 */
package com.pelmezo.ktvdarenlib.util;

import android.graphics.Bitmap;

public class TDBitmapUtils {

    static {
        // JniUtils is loaded before TDBitmapUtils, on first use of the class.
        System.loadLibrary("JniUtils");
        System.loadLibrary("TDBitmapUtils");
    }

    public static void blur(Bitmap.Config bitmapConfig, Bitmap srcBitmap,
                            Bitmap resultBitmap, int radius) {

        // The config comes from the caller and is not read from srcBitmap; configs other than
        // ARGB_8888 and RGB_565 do nothing.
        if (bitmapConfig == Bitmap.Config.ARGB_8888) {
            nativeBitmapblur(srcBitmap, resultBitmap, radius);
        } else if (bitmapConfig == Bitmap.Config.RGB_565) {
            nativeBitmapblur565(srcBitmap, resultBitmap, radius);
        }
    }

    private static native void nativeBitmapblur(Bitmap srcBitmap,
                                                Bitmap resultBitmap, int iRadius);

    private static native void nativeBitmapblur565(Bitmap srcBitmap,
                                                   Bitmap resultBitmap, int iRadius);

}
