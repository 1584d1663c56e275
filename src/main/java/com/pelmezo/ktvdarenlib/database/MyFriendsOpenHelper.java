/*
 * Creates the local friends database, which holds a single MyFriends table keyed by the text
 * column NO. The file is named ktvdarenDB_myFriends.db unless the caller passes another name.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyFriendsOpenHelper extends SQLiteOpenHelper {

	private final static String DATA_BASE_NAME = "ktvdarenDB_myFriends.db";

	/**
	 * onUpgrade runs only after this is raised, and because it only logs, existing MyFriends
	 * tables would keep their old columns.
	 */
	private final static int VERSION = 1;

	/**
	 * Every column except NO and relation is free TEXT with no default, so rows may leave them
	 * null.
	 */
	public static final String CREATE_TABLE_STATEMENT = new StringBuffer()
			.append("CREATE TABLE IF NOT EXISTS ").append("MyFriends")
			.append(" (").append("NO ").append("TEXT PRIMARY KEY, ")
			.append("name ").append("TEXT, ")
			.append("acount ").append("TEXT, ")
			.append("quanping ").append("TEXT, ")
			.append("jianping ").append("TEXT, ")
			.append("firstletter ").append("TEXT, ")
			.append("headpath ").append("TEXT, ")
			.append("signature ").append("TEXT, ")
			.append("time ").append("TEXT, ")
			.append("relation ").append("INTEGER").append(");")
			.toString();

	public MyFriendsOpenHelper(Context context, String dbName) {
		super(context, dbName == null ? DATA_BASE_NAME : dbName, /*
																 * null = 默认的基本游标对象
																 */
		null, VERSION);
	}

	/**
	 * Runs only when the file has no schema yet; IF NOT EXISTS leaves an existing MyFriends table
	 * unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("MyFriendsOpenHelperLog", "我的本地数据库创建");
		Log.d("MyFriendsOpenHelperLog", "CREATE_TABLE_STATEMENT = "
				+ CREATE_TABLE_STATEMENT);
		db.execSQL(CREATE_TABLE_STATEMENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("MyFriendsOpenHelperLog", "本地数据库更新");
	}
}
