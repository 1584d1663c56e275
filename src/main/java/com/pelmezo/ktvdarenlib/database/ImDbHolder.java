/*
 * Keeps one static ImOpenHelper and the name it was opened with. Creating an ImDbHolder may swap
 * the helper, and getImHelper and getLock give every instance the same helper and the same lock.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;

/**
 * Holds the open helper of one account's chat database. The helper and the name are static, so every
 * instance shares one connection: the one opened for the last name given, as in DbHelperManager.
 */
public class ImDbHolder {

	private static ImOpenHelper helper = null;

	private static String dbName;

	private static Object lock = new Object();

	/**
	 * A null name keeps any existing helper; a different name replaces it.
	 */
	public ImDbHolder(Context context, String dbName) {
		// The new name is trimmed before the comparison but stored as given. For example, a holder
		// for "a" followed by one for " a " keeps the first helper.
		if (helper == null || (dbName != null && !dbName.trim().equals(ImDbHolder.dbName))) {
			helper = new ImOpenHelper(context, dbName);
			ImDbHolder.dbName = dbName;
		}
	}

	protected synchronized ImOpenHelper getImHelper(Context context) {
		if (helper == null) {
			helper = new ImOpenHelper(context, dbName);
		}
		return helper;
	}

	protected synchronized Object getLock() {
		if (lock == null)
			lock = new Object();
		return lock;
	}

	public static String getDbName() {
		return dbName;
	}
}
