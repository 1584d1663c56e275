/*
 * Turns a picker URI into a filesystem path that CropImageActivity hands to BitmapUtil's decoder.
 * Only file, scheme-less and content URIs are handled. Any other scheme, an empty cursor, a
 * missing DATA column or a query that throws a RuntimeException gives null, and a returned cursor
 * is closed in every case.
 */
package com.pelmezo.cropimage.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves the file path behind an image URI from the picker.
 */
public class UriUtil {

	/**
	 * A file URI gives its path; a content URI is looked up in the media store's DATA column. Null
	 * when neither gives a path.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		if ("content".equals(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (RuntimeException e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
