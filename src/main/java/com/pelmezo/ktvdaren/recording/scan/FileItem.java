/*
 * A leaf scan item whose imported and pending flags are set only by callers such as importItems;
 * it always reports ready.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;

/** Represents a scanned file. */
public class FileItem extends ScanItem {
	private boolean imported;
	/**
	 * Marks an item to be taken in the next import; importItems clears it once the item has been
	 * taken.
	 */
	private boolean pending;

	public FileItem(File file) {
		super(file);
	}

	@Override
	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isUnimported() {
		return !isImported();
	}
}
