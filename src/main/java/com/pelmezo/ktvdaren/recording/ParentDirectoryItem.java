/*
 * Builds the file browser row for the parent directory, with the label ".." instead of a folder
 * name.
 */
package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;

import java.io.File;

/**
 * The ".." row of the local file browser: the directory above the one listed. It shows no child
 * count.
 */
public class ParentDirectoryItem extends DirectoryItem {

	public ParentDirectoryItem(File parentDir) {
		super(parentDir);
		// Set after the base constructor has run, so this label replaces any name set there.
		setName("..");
	}
}
