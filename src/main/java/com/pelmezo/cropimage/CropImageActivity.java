/*
 * onCreate does all the work before finishing. crop turns the intent's URI into a path, decodes it
 * once, and passes that one bitmap and one timestamp to cropOne for each spec. A single failing
 * spec drops the whole result, so the caller gets either a path for every spec or RESULT_CANCELED.
 */
package com.pelmezo.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelmezo.cropimage.util.BitmapUtil;
import com.pelmezo.cropimage.util.UriUtil;
import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Crops the photo in the intent's data once per spec of EXTRA_SPECS ("width*height|suffix"): the
 * largest centred area of the spec's aspect, scaled to width x height and saved as
 * COMMON + suffix + ".jpg". It answers RESULT_OK with the files' paths under "result_return_filepath"
 * and COMMON under "result_return_commonfilename", or RESULT_CANCELED when the photo cannot be read.
 */
public class CropImageActivity extends Activity {
	public static final String EXTRA_SPECS = "crop_specs";
	private static final String TAG = "CropImageActivity";
	/** Photos are decoded with no side much above this many pixels. */
	private static final int MAX_DECODE_SIDE = 1600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = crop(getIntent().getData(), getIntent().getStringArrayExtra(EXTRA_SPECS));
		setResult(result == null ? RESULT_CANCELED : RESULT_OK, result);
		finish();
	}

	private Intent crop(Uri photo, String[] specs) {
		String path = UriUtil.getPathFromUri(this, photo);
		Bitmap source = BitmapUtil.decodeSampledBitmapFromPath(this, path, MAX_DECODE_SIDE);
		if (source == null || specs == null) {
			Log.w(TAG, "cannot read " + photo);
			return null;
		}
		// Every output shares this timestamp, so specs "640*640|_s" and "640*1138|_l" give T_s.jpg
		// and T_l.jpg for timestamp T.
		String common = String.valueOf(System.currentTimeMillis());
		ArrayList<String> paths = new ArrayList<String>();
		for (String spec : specs) {
			File file = cropOne(source, spec, common);
			if (file == null) {
				source.recycle();
				return null;
			}
			paths.add(file.getPath());
		}
		source.recycle();
		Intent result = new Intent();
		result.putExtra("result_return_filepath", paths.toArray(new String[paths.size()]));
		result.putExtra("result_return_commonfilename", common);
		return result;
	}

	private File cropOne(Bitmap source, String spec, String common) {
		try {
			int bar = spec.indexOf('|');
			String size = bar < 0 ? spec : spec.substring(0, bar);
			String suffix = bar < 0 ? "" : spec.substring(bar + 1);
			int star = size.indexOf('*');
			// Each of these cases becomes null through the catch: a spec without '*' makes
			// substring throw, a bad number throws NumberFormatException, and a width of 0 divides
			// by zero.
			int width = Integer.parseInt(size.substring(0, star).trim());
			int height = Integer.parseInt(size.substring(star + 1).trim());
			int srcW = source.getWidth();
			int srcH = source.getHeight();
			int cropW = srcW;
			// The crop takes the full width first. A 2000x1500 source with spec 640*640 gives
			// cropH 2000, which is too tall, so cropH becomes 1500 and cropW 1500: a square
			// starting 250 pixels from the left. The long cast keeps the products from
			// overflowing.
			int cropH = (int) ((long) srcW * height / width);
			if (cropH > srcH) {
				cropH = srcH;
				cropW = (int) ((long) srcH * width / height);
			}
			Bitmap area = Bitmap.createBitmap(source, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
			Bitmap scaled = BitmapUtil.scaleBitmap(area, width, height);
			if (scaled == null) {
				return null;
			}
			File file = BitmapUtil.saveBitmap(scaled, StoragePaths.imgsDir.getPath(), common + suffix + ".jpg");
			// createBitmap and createScaledBitmap may return their input unchanged, so only
			// distinct bitmaps are recycled here, and source is left for crop to recycle.
			if (scaled != source && scaled != area) {
				scaled.recycle();
			}
			if (area != source && !area.isRecycled()) {
				area.recycle();
			}
			return file;
		} catch (RuntimeException e) {
			Log.w(TAG, "bad crop spec " + spec, e);
			return null;
		}
	}
}
