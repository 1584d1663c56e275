package com.pelmezo.ktvdarenlib.util;

/**
 * Receives the reply of one service request (see ServiceRequest and network.BytesRequest).
 * onParse runs first, on the worker thread that read the reply, so it may do the slow parsing;
 * onResponse then runs on the main thread to show the result. A reply that never came (a timeout)
 * calls only onTimeout, on the main thread; any other failure calls onResponse(null).
 */
public interface Task {

	/** Worker thread: the raw reply body. */
	void onParse(byte[] data);

	/** Main thread: the raw reply body after onParse, or null when the request failed. */
	void onResponse(byte[] data);

	/** Main thread: the request timed out. */
	void onTimeout();
}
