/*
 * Trims the voice cache directory on a background thread, deleting the oldest files by
 * modification time once the directory has grown large.
 */
package com.pelmezo.ktvdarenlib.chat;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

final class CacheCleanupTask extends AsyncTask<Void, Void, Void> {
	// once the directory holds 500 files or more, only 200 of them are kept
	protected Void doInBackground(Void... params) {
		File dir = StoragePaths.voiceDir;
		final int checkpoint = 500, additional = 200;
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files.length >= checkpoint) {
				// Reversing the newest-first comparator puts the oldest files at the front, so
				// with 530 files the first 330 are deleted and the newest 200 remain.
				Arrays.sort(files, Collections.reverseOrder(new FileAgeComparator(CacheCleanupTask.this)));
				int additionalRemoving = files.length - additional;
				for (File f : files) {
					if (additionalRemoving-- > 0) {
						f.delete();
					} else {
						break;
					}
				}
			}
		}
		return null;
	}
}
