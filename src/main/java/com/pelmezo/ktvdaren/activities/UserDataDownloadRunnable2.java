/*
 * Logs a debug message and starts the music search for the activity's current userId.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.Logger2;

class UserDataDownloadRunnable2 implements Runnable 
{
	final MainActivity activity;
	
	UserDataDownloadRunnable2(MainActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		Logger2.debug("ShakeSongActivity", "--->下载用户数据");
        activity.searchUserMusic(activity.userId);
	}
}
