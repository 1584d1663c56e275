/*
 * Visitor for the quick scan: a file is kept only when createTrack recognises it. Each folder is
 * stored with its entry count as its level and then rejected, so the walk never descends.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;
import java.util.List;

class QuickScanListener implements FileWalker.FileVisitor {

	final List results;
	final LocalScanner.QuickScanTask quickTask;

	QuickScanListener(LocalScanner.QuickScanTask task, List items) {
		quickTask = task;
		results = items;
	}

	@Override
	public void onFile(File file) {
		final FileItem item = LocalScanner.createTrack(file);
		if (item != null) {
			results.add(item);
		}
	}

	@Override
	public boolean onFolder(File folder) {
		DirectoryItem di = new DirectoryItem(folder);
		final String[] files = folder.list();
		final int len = files == null ? 0 : files.length;
		di.setLevel(len);
		results.add(di);
		return false;
	}

}
