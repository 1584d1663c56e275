/*
 * Builds the CREATE TABLE statements for three tables from parallel name and type arrays and runs
 * them on a SQLite database file. MusicCollected holds one row per song, MusicImage has a songid
 * that references MusicCollected.songid, and MusicOperation stands alone. The static blocks run in
 * source order, so each column array is filled before the block that joins it into SQL. onOpen
 * turns on foreign keys so that deleting a song row also deletes its image rows.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MusicCollectedOpenHelper extends SQLiteOpenHelper {
	
    /**
     * Index i of columnNames pairs with index i of columnTypes. Both arrays must keep the same
     * length, because the join loop reads columnTypes at every index of columnNames.
     */
    public static final String[] columnNames = new String[34];
    
    public static final String[] columnTypes = new String[34];
    
    static{
//  	收藏表字段
        columnNames[0] = "id";
        columnTypes[0] = "INTEGER PRIMARY KEY";
        columnNames[1] = "disable";
        columnTypes[1] = "INTEGER DEFAULT '0'";
        columnNames[2] = "addtime";
        columnTypes[2] = "TEXT";
        columnNames[3] = "collectedid";
        columnTypes[3] = "INTEGER";
        columnNames[4] = "songid";
        // UNIQUE allows one row per songid, so inserting the same song again fails the constraint.
        // It also lets songid serve as the parent key of MusicImage's foreign key.
        columnTypes[4] = "INTEGER UNIQUE";
        columnNames[5] = "songname";
        columnTypes[5] = "TEXT";
        columnNames[6] = "songnamequanpin";
        columnTypes[6] = "TEXT";
        columnNames[7] = "songnamejianpin";
        columnTypes[7] = "TEXT";
        columnNames[8] = "songlistenedcount";
        columnTypes[8] = "INTEGER";
        columnNames[9] = "songflowercount";
        columnTypes[9] = "INTEGER";
        columnNames[10] = "songfilelength";
        columnTypes[10] = "INTEGER";
        columnNames[11] = "songduration";
        columnTypes[11] = "INTEGER";
        columnNames[12] = "songfilebasicpath";
        columnTypes[12] = "TEXT";
        columnNames[13] = "songfilepath";
        columnTypes[13] = "TEXT";
        columnNames[14] = "songtype";
        columnTypes[14] = "INTEGER";
        columnNames[15] = "songsignature";
        columnTypes[15] = "TEXT";
        columnNames[16] = "songlyricformat";
        columnTypes[16] = "INTEGER";
        columnNames[17] = "songlyricpath";
        columnTypes[17] = "TEXT";
        columnNames[18] = "songcoverbasicpath";
        columnTypes[18] = "TEXT";
        columnNames[19] = "songcoverpath";
        columnTypes[19] = "TEXT";
        columnNames[20] = "userid";
        columnTypes[20] = "INTEGER";
        columnNames[21] = "username";
        columnTypes[21] = "TEXT";
        columnNames[22] = "usernamequanpin";
        columnTypes[22] = "TEXT";
        columnNames[23] = "usernamejianpin";
        columnTypes[23] = "TEXT";
        columnNames[24] = "userheadbasicpath";
        columnTypes[24] = "TEXT";
        columnNames[25] = "userheadpath";
        columnTypes[25] = "TEXT";
        columnNames[26] = "relation_i_user";
        columnTypes[26] = "INTEGER";
        columnNames[27] = "relation_user_i";
        columnTypes[27] = "INTEGER";
        columnNames[28] = "choristid";
        columnTypes[28] = "INTEGER";
        columnNames[29] = "choristname";
        columnTypes[29] = "TEXT";
        columnNames[30] = "choristnamequanpin";
        columnTypes[30] = "TEXT";
        columnNames[31] = "choristnamejianpin";
        columnTypes[31] = "TEXT";
        columnNames[32] = "choristheadbasicpath";
        columnTypes[32] = "TEXT";
        columnNames[33] = "choristheadpath";
        columnTypes[33] = "TEXT";
    }

    public static final String createMusicCollectedSql ;
    
    /**
     * This block must stay below the one that fills the arrays. Static initializers run in textual
     * order, and if this block were moved above it, the loop would emit 'null null' for each
     * column.
     */
    static
    {
    	StringBuffer create = new StringBuffer();
    	create.append("CREATE TABLE IF NOT EXISTS ");
    	create.append("MusicCollected");
    	create.append(" (");
    	int i=0;
    	for(i=0; i<columnNames.length; i++)
    	{
    		create.append(columnNames[i]);
    		create.append(" ");
    		create.append(columnTypes[i]);
    		// Skipping the separator after the last pair keeps the list valid before the closing
    		// parenthesis, e.g. '... choristheadpath TEXT);'.
    		if(i < columnNames.length - 1)
    			create.append(", ");
    	}
    	
    	create.append(");");
    	createMusicCollectedSql = create.toString();
    }

    /**
     * 照片表定义
     */
    public static final String[] imageColumnNames = new String[5];
    
    public static final String[] imageColumnTypes = new String[5];
    
    static{
    	imageColumnNames[0] = "id";
    	imageColumnTypes[0] = "INTEGER PRIMARY KEY";
    	imageColumnNames[1] = "addtime";
    	imageColumnTypes[1] = "TEXT";
    	imageColumnNames[2] = "songid";
    	imageColumnTypes[2] = "INTEGER";
    	imageColumnNames[3] = "imagebasicpath";
    	imageColumnTypes[3] = "TEXT";
    	imageColumnNames[4] = "imagepath";
    	imageColumnTypes[4] = "TEXT";
    }
    
    public static final String createMusicImageSql;
    
    static{
    	StringBuffer create = new StringBuffer();
    	create.append("CREATE TABLE IF NOT EXISTS ");
    	create.append("MusicImage");
    	create.append(" (");
    	int i=0;
    	for(i=0; i<imageColumnNames.length; i++)
    	{
    		create.append(imageColumnNames[i]);
    		create.append(" ");
    		create.append(imageColumnTypes[i]);
    		// Unlike the other loops, this one always appends a comma, because the FOREIGN KEY
    		// clause follows the last column.
    		create.append(", ");
    	}
    	create.append("FOREIGN KEY(" + imageColumnNames[2] + ") REFERENCES " + "MusicCollected" + "(" + columnNames[4] + ")" + " ON DELETE CASCADE");
    	create.append(");");
    	createMusicImageSql = create.toString();
    }
    
    /**
     * 发起操作表定义
     */
    public static final String[] operationColumnNames = new String[4];
    
    public static final String[] operationColumnTypes = new String[4];
    
    static{
    	operationColumnNames[0] = "id";
    	operationColumnTypes[0] = "INTEGER PRIMARY KEY";
    	operationColumnNames[1] = "addtime";
    	operationColumnTypes[1] = "TEXT";
    	operationColumnNames[2] = "operationtype";
    	operationColumnTypes[2] = "INTEGER";
    	operationColumnNames[3] = "songid";
    	// This songid has no foreign key, so operation rows remain when their song row is deleted.
    	operationColumnTypes[3] = "INTEGER";
    }
    
    public static final String createMusicOperationSql;
    
    static{
    	StringBuffer create = new StringBuffer();
    	create.append("CREATE TABLE IF NOT EXISTS ");
    	create.append("MusicOperation");
    	create.append(" (");
    	int j=0;
    	for(j=0;j<operationColumnNames.length;j++)
    	{
    		create.append(operationColumnNames[j]);
    		create.append(" ");
    		create.append(operationColumnTypes[j]);
    		if(j<operationColumnNames.length-1)
    			create.append(", ");
    	}
    	create.append(");");
    	// The result is 'CREATE TABLE IF NOT EXISTS MusicOperation (id INTEGER PRIMARY KEY,
    	// addtime TEXT, operationtype INTEGER, songid INTEGER);'.
    	createMusicOperationSql = create.toString();
    	
    }
    
	public MusicCollectedOpenHelper(Context context, String dbName) {
		// A null name falls back to the default file name. Version 1 is passed, so onCreate runs
		// only when that file holds no database yet.
		super(context, dbName == null ? "ktvdarenDB_musiccollected.db" : dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("MusicCollectedOpenHelperLOG", "收藏歌曲本地数据库创建");
        Log.d("MusicCollectedOpenHelperLOG","CREATE_TABLE_MUSICCOLLECTED_STATEMENT = " + createMusicCollectedSql);
        // The parent table is created before MusicImage, whose foreign key names it; IF NOT EXISTS
        // makes rerunning these statements harmless.
        db.execSQL(createMusicCollectedSql);
        Log.d("MusicCollectedOpenHelperLOG","CREATE_TABLE_MUSICIMAGE_STATEMENT = " + createMusicImageSql);
        db.execSQL(createMusicImageSql);
        Log.d("MusicCollectedOpenHelperLOG","CREATE_TABLE_MUSICOPERATION_STATEMENT = " + createMusicOperationSql);
        db.execSQL(createMusicOperationSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This only logs, so raising the version number would change no schema.
		Log.d("MusicCollectedOpenHelperLOG", "收藏歌曲本地数据库更新");
	}
	
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
