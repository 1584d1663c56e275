/*
 * Renders a string as a QR code bitmap. ZXing first builds a module matrix at the requested size.
 * Each set module then becomes an opaque black pixel, and every other pixel stays 0, which is
 * fully transparent in ARGB_8888.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;

public class QrCodeEncoder {
	
	public Bitmap encodeQr(String imgStr, int mWidth, int mHeight) throws WriterException {
		BitMatrix m = null;
		int color_black = -16777216 ;
		Log.d("Create2DCode", "mWidth ="+mWidth + " mHeight =" + mHeight);
		try {
			// Reading the UTF-8 bytes back as ISO-8859-1 gives one char per byte. ZXing's default
			// ISO-8859-1 encoding then writes the original UTF-8 bytes unchanged, so a two-byte
			// character becomes two chars.
			m = new MultiFormatWriter().encode(new String(imgStr.getBytes("UTF-8"),"ISO-8859-1"), BarcodeFormat.QR_CODE, mWidth, mHeight);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int w = m.getWidth();
		int h = m.getHeight();
		Log.d("Create2DCode", "width ="+w + " height =" + h);
	
		// The array is row-major: module (x, y) maps to index y * w + x, which matches the stride
		// w passed to setPixels.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (m.get(x, y)) {
					pixels[y * w + x] = color_black;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);			
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);		
		return bitmap;
	}

	
}
