/*
 * Passes a fixed file name and schema version to SQLiteOpenHelper. Android calls onCreate for a
 * new file and onUpgrade when the stored version is below 2, and here both do nothing.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper of the app's shared local database (friends, contacts, user files, locations,
 * singers). Subclasses create their tables and then call up; this base adds none of its own.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {

	private final static String DATA_BASE_NAME = "ktvdarenDB.db";
	/**
	 * Version 2 added the user file, location and singer tables, which onUpgrade creates.
	 */
	private final static int VERSION = 2;

	public BaseDatabaseHelper(Context context) {
		// A null CursorFactory makes SQLite use its default cursors.
		super(context, DATA_BASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
