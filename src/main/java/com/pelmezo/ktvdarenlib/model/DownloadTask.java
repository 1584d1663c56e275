/*
 * Holds one image or video of the share lists, read from the media store, in fields whose names do
 * not match their contents. The class comment gives the mapping. getFileType is a second name for
 * errorMessage. Every field is filled through its setter, and there is no constructor beyond the
 * default.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * A file item of the share lists: the media store's images and videos are read into it (the id is taskId,
 * the height status, the width progress, the size totalBytes, the MIME type errorMessage, the date
 * downloadedBytes, the file path path and the thumbnail's path url).
 */
public class DownloadTask implements Serializable {

	/**
	 * Fixed at 1 so that serialized items stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The media store id of the item.
	 */
	private int taskId;
	private String fileName;
	/**
	 * Holds the item's height, not a download status.
	 */
	private int status;
	/**
	 * Holds the item's width, not a percentage.
	 */
	private int progress;
	/**
	 * The file size in bytes.
	 */
	private long totalBytes;
	/**
	 * Holds the MIME type. getFileType returns this same field.
	 */
	private String errorMessage;
	private String path;
	/**
	 * Holds the item's date, not a byte count.
	 */
	private long downloadedBytes;
	/**
	 * Holds the thumbnail's path.
	 */
	private String url;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The MIME type the item was stored with.
	 */
	public String getFileType() {
		return errorMessage;
	}

}
