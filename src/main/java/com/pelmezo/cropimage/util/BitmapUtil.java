/*
 * Stateless helpers that CropImageActivity chains as decode, scale, save. Each returns null rather
 * than throwing on bad arguments, an unreadable file, running out of memory or a failed write, so
 * a caller checks one value per step.
 */
package com.pelmezo.cropimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the image picker: decoding a file within a size bound, scaling, and saving as
 * JPEG.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps the longer side at or above
	 * maxSide, so a 4000x3000 photo with maxSide 1700 is decoded at 2000x1500. Null when the file
	 * cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromPath(Context context, String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions and allocates no pixels; a file that is not a
		// decodable image leaves them at 0.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubling continues while either side would stay at or above maxSide, so a 1000x800 image
		// with maxSide 1600 keeps sample size 1.
		while (options.outWidth / (sampleSize * 2) >= maxSide || options.outHeight / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory decoding " + path);
			return null;
		}
	}

	/** A copy scaled to width x height with filtering; null when it cannot be made. */
	public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		if (source == null || width <= 0 || height <= 0) {
			return null;
		}
		try {
			// The filter flag asks for bilinear filtering; a source that is already width x height
			// can come back as the same object.
			return Bitmap.createScaledBitmap(source, width, height, true);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory scaling to " + width + "x" + height);
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG (quality 90) to dir/fileName, creating dir if needed. Returns the
	 * file, or null when it could not be written.
	 */
	public static File saveBitmap(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null || dir == null || fileName == null) {
			return null;
		}
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return null;
		}
		File file = new File(folder, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A false compress or an IOException still reaches the finally block, which closes the
			// stream.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			out.flush();
			return file;
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already written or failed above
				}
			}
		}
	}
}
