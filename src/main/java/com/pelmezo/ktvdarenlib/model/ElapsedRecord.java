/*
 * Final DownloadTask subclass that adds a settable elapsed time in milliseconds.
 */
package com.pelmezo.ktvdarenlib.model;

public final class ElapsedRecord extends DownloadTask {
	private long elapsedMillis;

	public void setElapsedMillis(long elapsedMillis) {
		this.elapsedMillis = elapsedMillis;
	}
	
}
