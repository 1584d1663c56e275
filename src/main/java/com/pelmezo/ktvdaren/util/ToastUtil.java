/*
 * Starts the crop screen for one photo URI with two output specs and waits for its answer under
 * REQUEST_CROP.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelmezo.cropimage.CropImageActivity;

/**
 * Hands a picked photo to the crop screen.
 */
public class ToastUtil {
	/** Request code under which the crop screen answers with the cropped files. */
	public static final int REQUEST_CROP = 20;

	/**
	 * Crops the photo once per spec ("width*height|suffix", e.g. "640*640|_640"). The activity gets
	 * the files back in onActivityResult under REQUEST_CROP.
	 */
	public static void cropPhoto(Activity activity, Uri photo, String largeSpec, String squareSpec) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.setData(photo);
		// The array holds the large spec first and the square spec second; the crop screen
		// receives both in one extra.
		intent.putExtra(CropImageActivity.EXTRA_SPECS, new String[] { largeSpec, squareSpec });
		// The calling activity must handle request code 20 in onActivityResult, and must not use
		// 20 for another request.
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
