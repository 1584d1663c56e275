// Stand-in for the bitmap decoder of the customised Volley fork that the app was built with
// (obfuscated com.android.volley.toolbox.y); the mcxiaoke Volley jar has none.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Decodes image bytes, shrunk by the power of two closest below scales (1 or less keeps the
     * size) and further halved while the result stays at least displayWidth wide (0: no limit).
     * Returns null for bytes that are no image.
     */
    public static Bitmap decode(byte[] data, int scales, int displayWidth, Bitmap.Config config) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        while (sample * 2 <= scales) {
            sample *= 2;
        }
        if (displayWidth > 0 && bounds.outWidth > 0) {
            while (bounds.outWidth / (sample * 2) >= displayWidth) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
