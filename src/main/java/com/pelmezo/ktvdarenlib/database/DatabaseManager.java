/*
 * Holds one process-wide FriendsOpenHelper in a static field that every DatabaseManager instance
 * shares. The first constructor call creates it. getSharedDatabase rebuilds it on demand, and the
 * static close() tears it down.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;

public class DatabaseManager {
	private static FriendsOpenHelper sharedDatabase;
	private static Object lock = new Object();
	private Context context;

	public DatabaseManager(Context context) {
		// Only the first instance creates the helper, and later instances reuse it whatever
		// context they pass in.
		if (sharedDatabase == null) {
			sharedDatabase = new FriendsOpenHelper(context);
		}
		this.context = context;
	}

	/**
	 * A null argument falls back to the context given to this instance's constructor; the helper
	 * is rebuilt only if close() has cleared it.
	 */
	protected synchronized FriendsOpenHelper getSharedDatabase(Context context) {
		if (sharedDatabase == null) {
			if (context == null)
				context = this.context;
			sharedDatabase = new FriendsOpenHelper(context);
		}
		return sharedDatabase;
	}

	/**
	 * The lock starts out non-null at class load, so in the code shown the null branch never
	 * builds a new one.
	 */
	protected synchronized Object getLock() {
		if (lock == null) {
			lock = new Object();
		}
		return lock;
	}

	/**
	 * After close the next getSharedDatabase call builds a fresh helper.
	 */
	public static void close() {
		if (sharedDatabase != null) {
			sharedDatabase.close();
			sharedDatabase = null;
		}
	}
}
