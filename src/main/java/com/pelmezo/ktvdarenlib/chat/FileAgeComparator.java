/*
 * Orders files by last-modified time, newest first, returning 0 for equal times; the cache cleanup
 * reverses it to reach the oldest files.
 */
package com.pelmezo.ktvdarenlib.chat;

import java.io.File;
import java.util.Comparator;

class FileAgeComparator implements Comparator<File> {
	final CacheCleanupTask task;

	FileAgeComparator(CacheCleanupTask task) {
		this.task = task;
	}

	@Override
	public int compare(File f1, File f2) {
		long t1, t2;
		
		t1 = f1.lastModified();
		t2 = f2.lastModified();
		if (t1 > t2) {
			return -1;
		} else if (t1 < t2) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
