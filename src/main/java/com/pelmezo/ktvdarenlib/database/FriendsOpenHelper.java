/*
 * Defines the schema of a local SQLite database with friends, recent contacts, user files,
 * locations and singers, and creates it through an Android open helper. Each table is described by
 * a pair of parallel arrays, one of column names and one of column definitions.
 * buildCreateTableSql joins them index by index into a CREATE TABLE IF NOT EXISTS statement, which
 * is kept in a static field. onCreate runs all five statements, friends before contacts, while
 * onUpgrade reruns only the file, location and singer statements. Both then pass the database on
 * to BaseDatabaseHelper.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FriendsOpenHelper extends BaseDatabaseHelper {

//	好友信息表
	public static final String TABLE_MYFRIENDS = "MyFriends";
	public static final String KEY_ROWID_FRIENDS = "user_id";
	public static final String KEY_USERNAME_FRIENDS = "user_name";
	public static final String KEY_USERACCOUNT_FRIENDS = "user_account";
	public static final String KEY_USERQUANPING_FRIENDS = "user_quanping";
	public static final String KEY_USERJIANPING_FRIENDS = "user_jianping";
	public static final String KEY_USERFIRSTLETTER_FRIENDS = "user_firstletter";
	public static final String KEY_PICTUREBASEPATH_FRIENDS = "picture_basepath";
	public static final String KEY_HEADPATH_FRIENDS = "head_path";
	public static final String KEY_SIGNTAURE_FRIENDS = "user_signature";
	public static final String KEY_UPDATETIME_FRIENDS = "update_time";
	public static final String KEY_ISATTENTION_FRIENDS = "is_attention";
	public static final String KEY_CANDIDATE1_FRIENDS = "candidate_1";
	public static final String KEY_CANDIDATE2_FRIENDS = "candidate_2";

	
	/**
	 * The order here must match friendColumnTypes entry for entry, because index i of both arrays
	 * becomes one column definition. That makes 13 names paired with 13 types, and a missing type
	 * throws ArrayIndexOutOfBoundsException when the class loads.
	 */
	public static final String[] friendColumnNames = {
			KEY_ROWID_FRIENDS, KEY_USERNAME_FRIENDS, KEY_USERACCOUNT_FRIENDS,
			KEY_USERQUANPING_FRIENDS, KEY_USERJIANPING_FRIENDS,
			KEY_USERFIRSTLETTER_FRIENDS, KEY_PICTUREBASEPATH_FRIENDS,
			KEY_HEADPATH_FRIENDS, KEY_SIGNTAURE_FRIENDS,
			KEY_UPDATETIME_FRIENDS, KEY_ISATTENTION_FRIENDS,
			KEY_CANDIDATE1_FRIENDS, KEY_CANDIDATE2_FRIENDS };
	/**
	 * user_account is UNIQUE, so inserting a second row with an existing account fails under
	 * SQLite's default ABORT conflict handling. is_attention is declared BLOB rather than INTEGER.
	 */
	public static final String[] friendColumnTypes = { "INTEGER PRIMARY KEY",
			"TEXT", "TEXT UNIQUE", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "BLOB", "TEXT", "TEXT" };
	
//  联系人表
	public static final String TABLE_MYCONTACTS = "MyContacts";
	public static final String KEY_ROWID_MYCONTACTS = "contact_id";
	public static final String KEY_USERID_MYCONTACTS = "contact_userid";
	public static final String KEY_LASTUSETIME_MYCONTACTS = "contact_lastusetime";
	public static final String KEY_TOTALUSECOUNT_MYCONTACTS = "contact_totalusenum";
	public static final String KEY_CANDIDATE1_MYCONTACTS = "candidate_1";
	public static final String KEY_CANDIDATE2_MYCONTACTS = "candidate_2";

	/**
	 * candidate_1 and candidate_2 repeat the friends table's names. This is allowed because column
	 * names are scoped per table, but a join that selects both needs table qualifiers.
	 */
	public static final String[] contactColumnNames = { KEY_ROWID_MYCONTACTS,
			KEY_USERID_MYCONTACTS, KEY_LASTUSETIME_MYCONTACTS,
			KEY_TOTALUSECOUNT_MYCONTACTS, KEY_CANDIDATE1_MYCONTACTS,
			KEY_CANDIDATE2_MYCONTACTS };
	/**
	 * contact_userid is UNIQUE, so each friend id has at most one contact row. contact_totalusenum
	 * is 0 when an insert leaves it out.
	 */
	public static final String[] contactColumnTypes = { "INTEGER PRIMARY KEY",
			"INTEGER UNIQUE", "TEXT", "INTEGER DEFAULT '0'", "TEXT", "TEXT" };
	

	// 用户文件信息表
		public static final String TABLE_MY_USER_FILE = "MyUserFile";
		public static final String KEY_ROWID_USER_FILE = "file_id";
		public static final String KEY_IDUSER_USER_FILE = "file_userid";
		public static final String KEY_NAME_USER_FILE = "file_name";
		public static final String KEY_TYPE_USER_FILE = "file_type";
		public static final String KEY_SIZE_USER_FILE = "file_size";
		public static final String KEY_UPDATETIME_USER_FILE = "file_updatetime";
		public static final String KEY_UPDATEPATH_USER_FILE = "file_updatepath";
		public static final String KEY_CANDIDATE1_USER_FILE = "candidate_1";
		public static final String KEY_CANDIDATE2_USER_FILE = "candidate_2";

		public static final String[] fileColumnNames = { KEY_ROWID_USER_FILE,
				KEY_IDUSER_USER_FILE, KEY_NAME_USER_FILE,
				KEY_TYPE_USER_FILE, KEY_SIZE_USER_FILE,
				KEY_UPDATETIME_USER_FILE ,KEY_UPDATEPATH_USER_FILE,
				KEY_CANDIDATE1_USER_FILE, KEY_CANDIDATE2_USER_FILE };
		
		/**
		 * file_userid has neither a UNIQUE nor a foreign-key constraint, so one user id can own
		 * many file rows. file_type and file_size are stored as INTEGER.
		 */
		public static final String[] fileColumnTypes = { "INTEGER PRIMARY KEY",
				"INTEGER", "TEXT", "INTEGER","INTEGER","TEXT", "TEXT",
				"TEXT", "TEXT" };
		
	// 地区信息表
		public static final String TABLE_MY_LOACTION_INFO = "LocationInfo";
		public static final String KEY_ROWID_LOCATIONINFO = "location_id";
		public static final String KEY_LOCATIONAREAID_LOCATIONINFO = "location_areaid";
		public static final String KEY_LOCATIONFULLNAME_LOCATIONINFO = "location_fullname";
		public static final String KEY_LOCATIONSHORTNAME_LOCATIONINFO = "location_shortname";
		public static final String KEY_LOACTIONQUANPING_LOCATIONINFO = "location_quanpin";
		public static final String KEY_LOCATIONJIANPIN_LOCATIONINFO = "location_jianpin";
		public static final String KEY_LOCATIONFIRSTLETTER_LOCATIONINFO = "location_firstletter";
		public static final String KEY_LOCATIONISSHOE_LOCATIONINFO = "location_isshow";
		public static final String KEY_LOCATIONZIPCODE_LOACTIONINFO = "location_zipcode";
		public static final String KEY_LOCATIONCANDIDATE1 = "candidate_1";
		public static final String KEY_LOCATIONCANDIDATE2 = "candidate_2";
		
		public static final String[] locationColumnNames = { KEY_ROWID_LOCATIONINFO,
				KEY_LOCATIONAREAID_LOCATIONINFO, KEY_LOCATIONFULLNAME_LOCATIONINFO,
				KEY_LOCATIONSHORTNAME_LOCATIONINFO, KEY_LOACTIONQUANPING_LOCATIONINFO,
				KEY_LOCATIONJIANPIN_LOCATIONINFO, KEY_LOCATIONFIRSTLETTER_LOCATIONINFO, 
				KEY_LOCATIONISSHOE_LOCATIONINFO, KEY_LOCATIONZIPCODE_LOACTIONINFO, KEY_LOCATIONCANDIDATE1, 
				KEY_LOCATIONCANDIDATE2};
		
		/**
		 * location_areaid is UNIQUE, giving one row per area id; location_isshow is an INTEGER
		 * column.
		 */
		public static final String[] locationColumnTypes = { "INTEGER PRIMARY KEY",
			"INTEGER UNIQUE", "TEXT", "TEXT" ,"TEXT",
			"TEXT", "TEXT", "INTEGER", "TEXT", "TEXT", "TEXT"};
		
		

	// 歌手信息表
	public static final String[] singerColumnNames = { "singerinfo_id",
			"singerinfo_singerid", "singerinfo_name",
			"singerinfo_quanpin", "singerinfo_jianpin",
			"singerinfo_firstletter", "singerinfo_songcount",
			"singerinfo_headpath", "singerinfo_themepath",
			"singerinfo_type", "singerinfo_typeid" };
	/**
	 * The singer table has no name constants, and its table name "SingerInfo" appears only in
	 * createSingerSql. Any query on this table must therefore repeat these literal strings
	 * exactly.
	 */
	public static final String[] singerColumnTypes = { "INTEGER PRIMARY KEY",
			"INTEGER UNIQUE", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER",
			"TEXT", "TEXT", "TEXT", "INTEGER" };

	
	
	/**
	 * These fields are initialized in textual order, after the arrays they read. If they were
	 * moved above them, buildCreateTableSql would receive null arrays and class initialization
	 * would fail with a NullPointerException. An empty suffix ends the statement right after the
	 * last column, for example "... candidate_2 TEXT);".
	 */
	public static final String createFriendsSql = buildCreateTableSql(
			TABLE_MYFRIENDS, friendColumnNames, friendColumnTypes, "");
	/**
	 * The suffix starts with ", " because the builder adds no separator after the last column. The
	 * result reads "... candidate_2 TEXT, FOREIGN KEY(contact_userid) REFERENCES
	 * MyFriends(user_id) ON DELETE CASCADE);", tying each contact to a friend row and removing it
	 * with that row when SQLite enforces foreign keys.
	 */
	public static final String createContactsSql = buildCreateTableSql(
			TABLE_MYCONTACTS,
			contactColumnNames,
			contactColumnTypes,
			", FOREIGN KEY(" + KEY_USERID_MYCONTACTS
					+ ") REFERENCES " + TABLE_MYFRIENDS + "("
					+ KEY_ROWID_FRIENDS + ") ON DELETE CASCADE");
	
	public static final String createUserFileSql = buildCreateTableSql(
			TABLE_MY_USER_FILE, fileColumnNames, fileColumnTypes, "");
	public static final String createLocationSql = buildCreateTableSql(
			TABLE_MY_LOACTION_INFO, locationColumnNames, locationColumnTypes, "");
	public static final String createSingerSql = buildCreateTableSql(
			"SingerInfo", singerColumnNames,
			singerColumnTypes, "");

	/**
	 * Builds "CREATE TABLE IF NOT EXISTS table (col type, ...suffix);".
	 * The suffix is appended right after the last column definition.
	 */
	private static String buildCreateTableSql(String table,
			String[] columnNames, String[] columnTypes, String suffix) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(table);
		buffer.append(" (");
		// The loop runs to columnNames.length, so extra entries in columnTypes are ignored and too
		// few throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columnNames.length; i++) {
			buffer.append(columnNames[i]);
			buffer.append(" ");
			buffer.append(columnTypes[i]);
			// A comma is written only between columns, so three columns get exactly two
			// separators, and the suffix alone decides whether another clause follows.
			if (i < columnNames.length - 1) {
				buffer.append(", ");
			}
		}
		buffer.append(suffix);
		return buffer.append(");").toString();
	}

	
	/**
	 * Besides logging, the constructor only hands the context to BaseDatabaseHelper.
	 */
	public FriendsOpenHelper(Context context) {
		super(context);
		Log.d("FriendsOpenHelperLOG", "database init");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// MyFriends is created before MyContacts, the table whose foreign key names it. Every
		// statement uses IF NOT EXISTS, so rerunning this on a database that already has a table
		// leaves that table and its rows untouched.
		Log.d("FriendsOpenHelperLOG", "本地数据库创建");
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_STATEMENT = "
				+ FriendsOpenHelper.createFriendsSql);
		database.execSQL(FriendsOpenHelper.createFriendsSql);
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_MYCONTACT_STATEMENT = "
				+ FriendsOpenHelper.createContactsSql);
		database.execSQL(FriendsOpenHelper.createContactsSql);
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_USER_FILE_STATEMENT = "
				+ FriendsOpenHelper.createUserFileSql);
		database.execSQL(FriendsOpenHelper.createUserFileSql);
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_LOCATIONINFO_STATEMENT = "
				+ FriendsOpenHelper.createLocationSql);
		database.execSQL(FriendsOpenHelper.createLocationSql);
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_SINGERINFO_STATEMENT = "
				+ FriendsOpenHelper.createSingerSql);
		database.execSQL(FriendsOpenHelper.createSingerSql);
		
		// BaseDatabaseHelper's onCreate runs last, after all five tables exist.
		super.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only the file, location and singer statements run here, so those tables appear on
		// databases that lacked them, while MyFriends and MyContacts are left as they are.
		// oldVersion and newVersion are not checked, so the same three statements run for any
		// version pair. Because of IF NOT EXISTS, a table that already exists keeps its old
		// columns, and a column added to one of the arrays is not added to it by these statements.
		Log.d("FriendsOpenHelperLOG", "本地数据库更新");
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_USER_FILE_STATEMENT = "
				+ FriendsOpenHelper.createUserFileSql);
		database.execSQL(FriendsOpenHelper.createUserFileSql);
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_LOCATIONINFO_STATEMENT = "
				+ FriendsOpenHelper.createLocationSql);
		database.execSQL(FriendsOpenHelper.createLocationSql);
		
		Log.d("FriendsOpenHelperLOG", "CREATE_TABLE_SINGERINFO_STATEMENT = "
				+ FriendsOpenHelper.createSingerSql);
		database.execSQL(FriendsOpenHelper.createSingerSql);
		
		// The base class's onUpgrade receives the same version pair once these tables are ensured.
		super.onUpgrade(database, oldVersion, newVersion);
	}

}
