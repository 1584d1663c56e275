/*
 * Visitor for the full scan. onFolder sets the current folder, and onFile adds each recognised
 * track under it and to the flat tracks list. A folder joins folders only on its first track, so
 * empty folders are left out. This relies on the walker reporting a folder's files right after
 * that folder's onFolder call.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;
import java.util.List;

class ScanListener implements FileWalker.FileVisitor {
	final File root;
	final List folders;
	final List tracks;
	DirectoryItem currentFolder;
	boolean folderOpened;
	final LocalScanner.ScanTask task;

	ScanListener(final LocalScanner.ScanTask scantask, final List parents, final List files,
			final File root) {
		task = scantask;
		folders = parents;
		this.tracks = files;
		this.root = root;
	}

	int fileCount = 0;
	int audioCount = 0;
	int lyricCount = 0;

	@Override
	public void onFile(File file) throws Exception {
		if (task.cancelled) {
			throw new Exception();
		}
		++fileCount;
		final FileItem item = LocalScanner.createTrack(file);
		if (item != null) {
			if (folderOpened == false) {
				folders.add(currentFolder);
				folderOpened = true;
			}
			currentFolder.addChild(item);
			tracks.add(item);
			if (item instanceof AudioItem) {
				++audioCount;
			} else if (item instanceof LyricItem) {
				++lyricCount;
			}
		}
		task.postProgress(LocalScanner.ScanTask.PROGRESS_SCAN, fileCount, audioCount, lyricCount);
	}

	@Override
	public boolean onFolder(File folder) throws Exception {
		if (task.cancelled) {
			throw new Exception();
		}
		// Reference comparison works because the walker passes the same root object, and the root
		// is kept even if createFolder would reject it.
		if (folder == root) {
			currentFolder = new DirectoryItem(folder);
		} else {
			currentFolder = LocalScanner.createFolder(folder);
			if (currentFolder == null) {
				return false;
			}
		}
		folderOpened = false;
		return true;
	}

}
