/*
 * Defines the schema and opener for the local SQLite file ktvdarenDB_singerinfo.db. A static block
 * builds the CREATE TABLE statement for the SingerInfo table from two parallel arrays of 11 column
 * names and types, and onCreate executes it. The statement uses IF NOT EXISTS, so running it
 * against an existing table does nothing.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SingerInfoOpenHelper extends SQLiteOpenHelper {

	/**
	 * The two arrays are parallel: index i of each describes the same column, and both must have
	 * the same length because the loop indexes both by columnNames.length.
	 */
	public static final String[] columnNames;
	public static final String[] columnTypes;
	public static final String createTableStatement;

	static {

		columnNames = new String[11];
		columnTypes = new String[11];

		columnNames[0] = "singerinfo_id";
		columnTypes[0] = "INTEGER PRIMARY KEY";
		columnNames[1] = "singerinfo_singerid";
		columnTypes[1] = "INTEGER UNIQUE";
		columnNames[2] = "singerinfo_name";
		columnTypes[2] = "TEXT";
		columnNames[3] = "singerinfo_quanpin";
		columnTypes[3] = "TEXT";
		columnNames[4] = "singerinfo_jianpin";
		columnTypes[4] = "TEXT";
		columnNames[5] = "singerinfo_firstletter";
		columnTypes[5] = "TEXT";
		columnNames[6] = "singerinfo_songcount";
		columnTypes[6] = "INTEGER";
		columnNames[7] = "singerinfo_headpath";
		columnTypes[7] = "TEXT";
		columnNames[8] = "singerinfo_themepath";
		columnTypes[8] = "TEXT";
		columnNames[9] = "singerinfo_type";
		columnTypes[9] = "TEXT";
		columnNames[10] = "singerinfo_typeid";
		columnTypes[10] = "INTEGER";

		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("SingerInfo");
		sb.append(" (");

		// A comma goes after every column except the last. The result is "CREATE TABLE IF NOT
		// EXISTS SingerInfo (singerinfo_id INTEGER PRIMARY KEY, singerinfo_singerid INTEGER
		// UNIQUE, ..., singerinfo_typeid INTEGER);".
		for (int i = 0; i < columnNames.length; i++) {
			sb.append(columnNames[i]).append(" ");
			sb.append(columnTypes[i]);
			if (i < columnNames.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(");");

		createTableStatement = sb.toString();

	}

	public SingerInfoOpenHelper(Context context) {
		super(context, "ktvdarenDB_singerinfo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("SingerInfoOpenHelperLOG", "歌星信息本地数据库创建");
		Log.d("SingerInfoOpenHelperLOG", "CREATE_TABLE_SINGERINFO_STATEMENT = " + createTableStatement);
		db.execSQL(createTableStatement);
	}

	/**
	 * Upgrades only log a message, so raising the version number from 1 leaves an existing table's
	 * columns unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("SingerInfoOpenHelperLOG", "歌星信息本地数据库更新");
	}

}
