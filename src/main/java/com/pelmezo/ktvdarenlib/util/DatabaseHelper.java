/*
 * Opens a SQLite database at a file chosen by the caller and keeps the file's stored schema
 * version in step with the version given to the constructor. getWritableDatabase reuses one cached
 * writable connection. Otherwise it opens the file and, when the versions differ, runs onCreate,
 * onUpgrade or onDowngrade inside one transaction, then calls onOpen. close drops the cache so
 * that the next call reopens the file.
 */
package com.pelmezo.ktvdarenlib.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public abstract class DatabaseHelper {
	private final File file;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database = null;

	public DatabaseHelper(File file, int version, SQLiteDatabase.CursorFactory factory) {
		// A version below 1 is rejected because 0 is the stored version of a fresh database, and
		// that value is what signals that onCreate must run.
		if (version < 1) { throw new IllegalArgumentException("Version must be >= 1, was " + version); }
		if (file == null) { throw new IllegalArgumentException("File param value can't be null."); }
		this.version = version;
		this.file = file;
		this.factory = factory;
	}

	/**
	 * Returns null instead of throwing when the folder or file can't be made, or when any
	 * Exception escapes opening or the callbacks. Other Throwables are rethrown after the handle
	 * is closed.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null) {
			if (database.isOpen()) {
				if (!database.isReadOnly()) { return database; // The database is already opened for business
				}
				// A read-only handle is closed and replaced, so callers always receive one that
				// accepts writes.
				database.close();
			}
			database = null;
		}
		File dir = file.getParentFile();
		if (dir == null || dir.exists() || dir.mkdirs()) {
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openOrCreateDatabase(file, factory);
				int version = db.getVersion();
				if (version != this.version) {
					db.beginTransaction();
					try {
						// Example: a stored 0 runs onCreate; a stored 2 with target 3 runs
						// onUpgrade(db, 2, 3); a stored 4 with target 3 runs onDowngrade(db, 4,
						// 3).
						if (version == 0) {
							onCreate(db);
						} else {
							if (this.version > version) {
								onUpgrade(db, version, this.version);
							} else {
								onDowngrade(db, version, this.version);
							}
						}
						// The version is written inside the transaction, so if a callback throws,
						// the stored version stays unchanged and the same migration runs again on
						// the next open.
						db.setVersion(this.version);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
				onOpen(db);
			} catch (Exception e) {
				if (db != null) {
					db.close();
				}
				return null;
			} catch (Throwable e) {
				if (db != null) {
					db.close();
				}
				throw e;
			}
			database = db;
			return database;
		}
		return null;
	}

	public void close() {
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
			database = null;
		}
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public abstract void onOpen(SQLiteDatabase db);

	public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
