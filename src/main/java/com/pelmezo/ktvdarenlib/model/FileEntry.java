/*
 * Describes one file found in a folder. The values are fixed when the object is built, since there
 * are getters but no setters.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.File;

/**
 * A file found in a folder: its name, path, last change time and length (and the File when known).
 */
public class FileEntry {

	/**
	 * Stays null when the four-argument constructor is used. Only the five-argument one sets it.
	 */
	private File file;

	public FileEntry(String name, String path, long lastModified, long length) {
		this.name = name;
		this.path = path;
		this.lastModified = lastModified;
		this.length = length;
	}

	public FileEntry(File file, String name, String path, long lastModified, long length) {
		// Delegates so that both constructors fill the four shared fields the same way.
		this(name, path, lastModified, length);
		this.file = file;
	}

	private String name;
	private String path;
	private long lastModified;
	private long length;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getLength() {
		return length;
	}

}
