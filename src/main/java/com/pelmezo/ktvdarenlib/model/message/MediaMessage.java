/*
 * Pairs a message with a replaceable Uploader, stored by setCallback and returned by getCallback,
 * which turns one local file into an address it can be fetched from.
 */
package com.pelmezo.ktvdarenlib.model.message;

import java.io.File;

/**
 * A message that carries files (pictures, articles): they are uploaded through its Uploader before
 * the message is sent.
 */
public interface MediaMessage {

	/**
	 * Uploads one file of a message and returns where it can be fetched, or null when it failed.
	 */
	interface Uploader {
		String upload(File file);
	}

	Uploader getCallback();

	void setCallback(Uploader callback);
}
