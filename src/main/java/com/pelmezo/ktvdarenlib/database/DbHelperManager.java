/*
 * Holds one static MusicCollectedOpenHelper and the database name it uses, shared by all
 * instances, plus one static lock object handed out by getLock. getHelper closes the old helper
 * before opening one for a different name, and closeHelper closes and clears it so the next
 * getHelper call reopens under the stored name.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;

public class DbHelperManager{
	
	private static MusicCollectedOpenHelper helper = null;

	private static String dbName;
	
	public DbHelperManager(Context context, String dbName)
	{
		if( helper == null || (dbName != null && !dbName.trim().equals(this.dbName)) )
		{
			helper = new MusicCollectedOpenHelper(context, dbName);
		}
		DbHelperManager.dbName = dbName;
	}

	private static Object lock = new Object();

	protected synchronized MusicCollectedOpenHelper getHelper(Context context)
	{
		return getHelper(context, null);
	}
	
	protected synchronized MusicCollectedOpenHelper getHelper(Context context, String dbName)
	{
		if(helper == null || (dbName != null && !dbName.trim().equals(this.dbName)) )	//若指定的数据库名称与当前连接的数据库名称不同，则重新创建数据库连接
		{
			if(helper != null)
				helper.close();
			helper = new MusicCollectedOpenHelper(context, dbName==null? this.dbName : dbName);	//若通过本方法要使用当前数据库数据，则通过传递dbName为null静默使用
			if(dbName != null)
				DbHelperManager.dbName = dbName;
		}
		return helper;
	}
	
	protected synchronized Object getLock() {
		if( lock == null )
			lock = new Object();
		return lock;
	}

	public static void closeHelper()
	{
		if(helper != null)
		{
			helper.close();
			// Clearing the field makes getHelper's null check build a fresh helper on the next
			// call.
			helper = null;
		}
	}
	
	public static String getDbName() {
		return dbName;
	}
}
