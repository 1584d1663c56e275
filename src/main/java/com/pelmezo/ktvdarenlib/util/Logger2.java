/*
 * Thin static wrappers over android.util.Log: each turns the message into text and passes the tag
 * and text on. Every method writes its line unconditionally, since no AppConfig switch is read
 * here.
 */
package com.pelmezo.ktvdarenlib.util;

import android.util.Log;

/**
 * Tagged log output of the app and its library. Each method writes one line to the Android log at
 * its level; the several names of one level are the forms the callers use.
 */
public final class Logger2 {

	private Logger2() {
	}

	/**
	 * String.valueOf makes a null message the text "null" and uses toString otherwise, so callers
	 * may pass any object.
	 */
	private static String text(Object msg) {
		return String.valueOf(msg);
	}

	public static void verbose(String tag, Object msg) {
		Log.v(tag, text(msg));
	}

	public static void log(String tag, Object msg) {
		Log.d(tag, text(msg));
	}

	public static void debug(String tag, Object msg) {
		Log.d(tag, text(msg));
	}

	public static void d(String tag, Object msg) {
		Log.d(tag, text(msg));
	}

	public static void print(String tag, Object msg) {
		Log.d(tag, text(msg));
	}

	/** Logs a named value, e.g. a count. */
	public static void logValue(String tag, int value) {
		// The int is logged alone in decimal at debug level; the tag is what names it.
		Log.d(tag, String.valueOf(value));
	}

	public static void info(String tag, Object msg) {
		Log.i(tag, text(msg));
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, text(msg));
	}

	public static void logInfo(String tag, Object msg) {
		Log.i(tag, text(msg));
	}

	public static void warn(String tag, Object msg) {
		Log.w(tag, text(msg));
	}

	public static void logWarning(String tag, Object msg) {
		Log.w(tag, text(msg));
	}

	public static void error(String tag, Object msg) {
		Log.e(tag, text(msg));
	}

	public static void logError(String tag, Object msg) {
		Log.e(tag, text(msg));
	}
}
