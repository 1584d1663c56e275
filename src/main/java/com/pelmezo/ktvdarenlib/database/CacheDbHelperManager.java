/*
 * Keeps one static MyFriendsOpenHelper and its database name, shared by every instance. The
 * constructor and getHelper replace the helper only when none exists or a given name, once
 * trimmed, differs from the stored name.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;

public class CacheDbHelperManager{
	
	private static String dbName; 
	
	private static MyFriendsOpenHelper helper = null;

	private static Object lock = new Object();
	
	public CacheDbHelperManager(Context context, String dbName)
	{
		if( helper == null || (dbName != null && !dbName.trim().equals(this.dbName)) )
		{
			helper = new MyFriendsOpenHelper(context, dbName);
		}
		CacheDbHelperManager.dbName = dbName;
	}


	
	protected synchronized MyFriendsOpenHelper getHelper(Context context)
	{
		return getHelper(context, null);
	}
	
	protected synchronized MyFriendsOpenHelper getHelper(Context context, String dbName)
	{
		if(helper == null || (dbName != null && !dbName.trim().equals(this.dbName)) )	//若指定的数据库名称与当前连接的数据库名称不同，则重新创建数据库连接
		{
			// A null name reuses the stored name and leaves it unchanged, so getHelper(context)
			// only builds a helper when none exists yet.
			helper = new MyFriendsOpenHelper(context, dbName==null? this.dbName : dbName);	//若通过本方法要使用当前数据库数据，则通过传递dbName为null静默使用
			if( dbName != null )
				CacheDbHelperManager.dbName = dbName;
		}
		return helper;
	}
	
	protected synchronized Object getLock() {
		if( lock == null )
			lock = new Object();
		return lock;
	}

	public static String getDbName() {
		return dbName;
	}
}
