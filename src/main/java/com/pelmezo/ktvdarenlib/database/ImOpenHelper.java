/*
 * Creates and migrates the local instant-messaging SQLite database, which has four tables:
 * contacts, sessions, messages and MyHandleMessage. The SQL for each table is built once into a
 * public constant. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
 * version is below VERSION. onUpgrade rebuilds MySessions when the database comes from schema
 * version 1.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ImOpenHelper extends SQLiteOpenHelper {

	private final static String DATA_BASE_NAME = "ktvdarenDB_myIM.db";

	/**
	 * Raising this makes the framework call onUpgrade on existing files, and onUpgrade only acts
	 * when the old version is 1.
	 */
	private final static int VERSION = 2;

	/**
	 * Keyed by the text column no, so a second insert with the same no violates the primary key;
	 * contactcount starts at 0.
	 */
	public static final String CREATE_CONTACTS_TABLE = new StringBuffer()
			.append("CREATE TABLE IF NOT EXISTS ")
			.append("MyContacts").append(" (")
			.append("no ").append("TEXT PRIMARY KEY, ")
			.append("name ").append("TEXT, ")
			.append("account ").append("TEXT, ")
			.append("quanping ").append("TEXT, ")
			.append("jianping ").append("TEXT, ")
			.append("firstletter ").append("TEXT, ")
			.append("headpath ").append("TEXT, ")
			.append("signature ").append("TEXT, ")
			.append("relation ").append("INTEGER, ")
			.append("contacttime ").append("TEXT, ")
			.append("contactcount ")
			.append("INTEGER DEFAULT '0', ").append("updatetime ")
			.append("TEXT").append(");").toString();

	/**
	 * Shared by MySessions and the temporary backup in onUpgrade, so both get the same twelve
	 * columns in the order that the INSERT ... SELECT copies depend on.
	 */
	public static final String SESSIONS_TABLE_COLUMNS = new StringBuffer()
			.append(" (").append("id ")
			.append("INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("msgform ").append("INTEGER, ")
			.append("groupid ").append("TEXT, ")
			.append("targetid ").append("TEXT, ")
			.append("title ").append("TEXT, ")
			.append("quanpin ").append("TEXT, ")
			.append("jianpin ").append("TEXT, ")
			.append("picture ").append("TEXT, ")
			.append("lastmsg ").append("TEXT, ")
			.append("lasttime ").append("TEXT, ")
			.append("unreadcount ")
			.append("INTEGER DEFAULT '0', ").append("updatetime ")
			.append("TEXT").append(");").toString();
	public static final String CREATE_SESSIONS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "MySessions" + SESSIONS_TABLE_COLUMNS;

	/**
	 * sessionid is a plain INTEGER with no foreign key, so the schema itself does not tie a
	 * message to a MySessions row.
	 */
	public static final String CREATE_MESSAGES_TABLE = new StringBuffer()
			.append("CREATE TABLE IF NOT EXISTS ")
			.append("MyMessages").append(" (")
			.append("id ")
			.append("INTEGER PRIMARY KEY , ")
			.append("msgstyle ")
			.append("INTEGER, ")
			.append("msgtype ")
			.append("INTEGER, ")
			.append("sessionid ")
			.append("INTEGER, ")
			.append("groupid ")
			.append("TEXT, ")
			.append("fromid ")
			.append("TEXT, ")
			.append("toid ")
			.append("TEXT, ")
			.append("message ")
			.append("TEXT, ")
			.append("sendtime ")
			.append("TEXT, ")
			.append("receivetime ")
			.append("TEXT, ")
			.append("state ")
			.append("INTEGER, ")
			.append("backup ")
			.append("INTEGER DEFAULT '0'")
			.append(");").toString();

	public static final String CREATE_HANDLE_MESSAGE_TABLE = new StringBuffer()
			.append("CREATE TABLE IF NOT EXISTS ")
			.append("MyHandleMessage").append(" (")
			.append("id ")
			.append("INTEGER PRIMARY KEY , ")
			.append("msgtype ")
			.append("INTEGER, ")
			.append("groupid ")
			.append("TEXT, ")
			.append("fromid ")
			.append("TEXT, ")
			.append("message ")
			.append("TEXT, ")
			.append("sendtime ")
			.append("TEXT, ")
			.append("receivetime ").append("TEXT")
			.append(");").toString();

	/**
	 * A null dbName falls back to ktvdarenDB_myIM.db.
	 */
	public ImOpenHelper(Context context, String dbName) {
		super(context, dbName == null ? DATA_BASE_NAME : dbName, /*
																 * null = 默认的基本游标对象
																 */
		null, VERSION);
	}

	/**
	 * Runs only for a database file that has no schema version yet; IF NOT EXISTS leaves any
	 * existing tables and their rows alone.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("MyIMOpenHelperLog", "IM数据库创建");
		Log.d("MyIMOpenHelperLog", "C_CREATE_TABLE_STATEMENT = "
				+ CREATE_CONTACTS_TABLE);
		db.execSQL(CREATE_CONTACTS_TABLE);
		Log.d("MyIMOpenHelperLog", "S_CREATE_TABLE_STATEMENT = "
				+ CREATE_SESSIONS_TABLE);
		db.execSQL(CREATE_SESSIONS_TABLE);
		Log.d("MyIMOpenHelperLog", "M_CREATE_TABLE_STATEMENT = "
				+ CREATE_MESSAGES_TABLE);
		db.execSQL(CREATE_MESSAGES_TABLE);
		Log.d("MyIMOpenHelperLog", "H_CREATE_TABLE_STATEMENT = "
				+ CREATE_HANDLE_MESSAGE_TABLE);
		db.execSQL(CREATE_HANDLE_MESSAGE_TABLE);
	}

	/**
	 * From oldVersion 1, the session rows are copied to a temporary backup. The table is then
	 * dropped, recreated from CREATE_SESSIONS_TABLE and refilled, and the backup is dropped, all
	 * inside one transaction. The SELECT names all twelve columns, so the old table must already
	 * have each of them. Any other old version changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("MyIMOpenHelperLog", "IM数据库更新");
		if (oldVersion == 1) {
			db.beginTransaction();
			db.execSQL("CREATE TEMPORARY TABLE "
					+ "MySessions" + "_backup "
					+ SESSIONS_TABLE_COLUMNS);
			db.execSQL("INSERT INTO "
					+ "MySessions"
					+ "_backup "
					+ " SELECT id,msgform,groupid,targetid,title,quanpin,jianpin,picture,lastmsg,lasttime,unreadcount,updatetime"
					+ " FROM " + "MySessions");
			db.execSQL("DROP TABLE " + "MySessions");
			db.execSQL(CREATE_SESSIONS_TABLE);
			db.execSQL("INSERT INTO "
					+ "MySessions"
					+ " SELECT id,msgform,groupid,targetid,title,quanpin,jianpin,picture,lastmsg,lasttime,unreadcount,updatetime"
					+ " FROM " + "MySessions" + "_backup");
			db.execSQL("DROP TABLE " + "MySessions"
					+ "_backup");
			// Marking success before endTransaction is what commits this nested transaction;
			// skipping it would discard the rebuild.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
