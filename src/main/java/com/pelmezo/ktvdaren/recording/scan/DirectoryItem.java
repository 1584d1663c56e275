/*
 * A scanned directory whose states are derived from its children rather than stored, so it
 * reflects the current flags of each child item.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryItem extends FileItem {
	private List<FileItem> children;
	private int level;

	public DirectoryItem(File file) {
		super(file);
	}

	/** Adding a new child item to this directory. */
	public void addChild(FileItem child) {
		if (children == null)
			children = new ArrayList<FileItem>();
		children.add(child);
	}

	/** Obtain all children belongs to this directory. */
	public List<FileItem> getChildren() {
		return children;
	}

	@Override
	public boolean isImported() {
		// True only if at least one child is ready and every ready child is imported; children
		// that are not ready are ignored.
		if (!isReady())
			return false;
		for (ScanItem item : children) {
			if (!item.isReady())
				continue;
			if (!item.isImported())
				return false;
		}
		return true;
	}

	@Override
	public boolean isPending() {
		// True only if at least one child is unimported and every unimported child is pending.
		if (!isUnimported())
			return false;
		for (ScanItem item : children) {
			if (!item.isUnimported())
				continue;
			if (!item.isPending())
				return false;
		}
		return true;
	}

	@Override
	public boolean isReady() {
		// With no children added, isReady and isUnimported both return false, which also keeps
		// isImported and isPending from looping over a null list.
		if (children == null)
			return false;
		for (ScanItem item : children)
			if (item.isReady())
				return true;
		return false;
	}

	@Override
	public boolean isUnimported() {
		if (children == null)
			return false;
		for (ScanItem item : children)
			if (item.isUnimported())
				return true;
		return false;
	}

	@Override
	public String toString() {
		return "Scanning Result: directory | " + super.toString();
	}

	@Override
	public int getSortOrder() {
		return 1;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
