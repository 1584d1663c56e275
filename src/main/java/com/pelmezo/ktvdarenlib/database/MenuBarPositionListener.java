/*
 * Holds one process-wide ImOpenHelper in static fields and replaces it whenever a different
 * non-null database name is requested. The constructor remembers the last name it was given, and
 * getImHelper falls back to that name when none is passed.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;

public class MenuBarPositionListener {

	private static ImOpenHelper imHelper;

	private static String dbName;

	private static Object lock = new Object();

	public MenuBarPositionListener(Context context, String dbName) {
		// Names are trimmed only for this comparison: " a.db" matches a stored "a.db" and keeps
		// the current helper, while the untrimmed name is what gets stored.
		if (imHelper == null
				|| (dbName != null && !dbName.trim().equals(MenuBarPositionListener.dbName))) {
			imHelper = new ImOpenHelper(context, dbName);
		}
		MenuBarPositionListener.dbName = dbName;
	}

	protected synchronized ImOpenHelper getImHelper(Context context) {
		return getImHelper(context, null);
	}

	protected synchronized ImOpenHelper getImHelper(Context context,
			String dbName) {
		if (imHelper == null
				|| (dbName != null && !dbName.trim().equals(MenuBarPositionListener.dbName))) {
			imHelper = new ImOpenHelper(context, dbName == null ? MenuBarPositionListener.dbName
					: dbName);
		}
		return imHelper;
	}

	protected synchronized Object getLock() {
		if (lock == null) {
			lock = new Object();
		}
		return lock;
	}
}
