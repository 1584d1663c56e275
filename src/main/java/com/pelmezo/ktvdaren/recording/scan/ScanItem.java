package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;

/** Scan item can be audio, lyric, or a normal directory. */
public abstract class ScanItem {
	private File file;
	private String baseName;
	private String name;

	public ScanItem(File file) {
		this.file = file;
	}

	/** Obtain the file represented by this scan item. */
	public File getFile() {
		return file;
	}

	/** Obtain the base name of the file. */
	public String getBaseName() {
		// The base name is computed once and cached, so the file must not change after this call.
		if (baseName == null) {
			if (null == file)
				return null;
			String tmp = file.getName();
			int off = tmp.lastIndexOf('.');
			// A leading dot, as in ".hidden", leaves the whole name as the base name.
			if (off > 0)
				baseName = tmp.substring(0, off);
			else
				baseName = tmp;
		}
		return baseName;
	}

	/** Obtain the set name of this item. */
	public String getName() {
		// A null name always falls back to the file name, so it cannot be cleared by setting null.
		if (name == null)
			setName(null);
		return name;
	}

	/** Set the name of this item. Can be null, in this case, name will be the file name. */
	public void setName(String name) {
		if (name == null) {
			if (file == null)
				this.name = null;
			else
				this.name = file.getName();
		} else
			this.name = name;
	}

	/** Obtain the path of specified file. */
	public String getPath() {
		if (null == file)
			return null;
		return file.getPath();
	}

	@Override
	public String toString() {
		return file + "";
	}

	/** Obtain the sort order of this item. */
	public int getSortOrder() {
		return 0;
	}

	/** Obtains the imported state of this item. */
	public abstract boolean isImported();

	/** Obtains whether this item can be imported. */
	public abstract boolean isReady();

	/** Obtains the un-imported state of this item. */
	public abstract boolean isUnimported();

	/** Obtains the pending state, which means to-be-imported in the next action. */
	public abstract boolean isPending();
}
