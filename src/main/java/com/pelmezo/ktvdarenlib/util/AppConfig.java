/*
 * Compile-time constants: callers get the values inlined, so changing one needs those callers
 * rebuilt, not just this class.
 */
package com.pelmezo.ktvdarenlib.util;

/**
 * Build switches of the library.
 */
public final class AppConfig {

	/** Selects the alternative service hosts in ServerUrls. */
	public static final boolean SWITCH = false;

	/** A debug build. */
	public static final boolean debug = false;

	/** Whether the app writes its log. */
	public static final boolean logEnabled = true;

	private AppConfig() {
	}
}
