/*
 * Opens the local SQLite database at version 1 and, on first creation, builds an audios table
 * whose eight column names and types come from two parallel arrays filled in a static initializer.
 * onUpgrade does nothing, so a version change leaves existing tables as they are.
 */
package com.pelmezo.ktvdaren.recording.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDbHelper extends SQLiteOpenHelper {

	/**
	 * Public column names in table order. Each idx constant is a position shared with
	 * COLUMN_TYPES, so adding a column needs a new index and a moved len.
	 */
	public static final String[] COLUMNS;
	private static final String[] COLUMN_TYPES;
	private static final String CREATE_SQL;
	static {
		final int idx_id = 0;
		final int idx_path = 1;
		final int idx_format = 2;
		final int idx_title = 3;
		final int idx_quanpin = 4;
		final int idx_jianpin = 5;
		final int idx_lyric_path = 6;
		final int idx_lyric_format = 7;
		final int len = idx_lyric_format + 1;

		COLUMNS = new String[len];
		COLUMN_TYPES = new String[len];

		COLUMNS[idx_id] = "id";
		COLUMN_TYPES[idx_id] = "INTEGER PRIMARY KEY AUTOINCREMENT";
		COLUMNS[idx_path] = "path";
		COLUMN_TYPES[idx_path] = "TEXT";
		COLUMNS[idx_format] = "format";
		COLUMN_TYPES[idx_format] = "INTEGER";
		COLUMNS[idx_title] = "title";
		COLUMN_TYPES[idx_title] = "TEXT";
		COLUMNS[idx_quanpin] = "quanpin";
		COLUMN_TYPES[idx_quanpin] = "TEXT";
		COLUMNS[idx_jianpin] = "jianpin";
		COLUMN_TYPES[idx_jianpin] = "TEXT";
		COLUMNS[idx_lyric_path] = "lyric_path";
		COLUMN_TYPES[idx_lyric_path] = "TEXT";
		COLUMNS[idx_lyric_format] = "lyric_format";
		COLUMN_TYPES[idx_lyric_format] = "INTEGER";

		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("audios");
		sb.append(" (");
		// Pairs each name with its type and puts a comma between pairs, giving for example "id
		// INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, ..." inside the parentheses.
		for (int i = 0; i < len; i++) {
			sb.append(COLUMNS[i]);
			sb.append(" ");
			sb.append(COLUMN_TYPES[i]);
			if (i < len - 1) {
				sb.append(", ");
			}
		}
		sb.append(");");
		CREATE_SQL = sb.toString();
	}

	public LocalDbHelper(Context context) {
		super(context, "ktvdarenDB_local_accompany", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int ovi, int nvi) {
	}

}
