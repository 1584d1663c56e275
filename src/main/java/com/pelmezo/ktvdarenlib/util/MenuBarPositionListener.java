package com.pelmezo.ktvdarenlib.util;

/**
 * The form of {@link Task} that also gets the values given to the request (the trailing
 * arguments of ServiceRequest's constructors), so that one callback can tell its requests apart.
 * The threads are those of Task.
 */
public interface MenuBarPositionListener {

	/** Worker thread: the raw reply body. */
	void onParse(byte[] data, Object... args);

	/** Main thread: the raw reply body after onParse, or null when the request failed. */
	void onResponse(byte[] data, Object... args);

	/** Main thread: the request timed out. */
	void onTimeout(Object... args);
}
