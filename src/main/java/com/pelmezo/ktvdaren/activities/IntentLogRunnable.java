/*
 * Logs the activity's current intent as a URI string and hands that same intent to the activity's
 * handlePushIntent.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.util.Log;

class IntentLogRunnable implements Runnable 
{
	final MainActivity activity;
	
	IntentLogRunnable(MainActivity mainActivity) 
	{
		activity = mainActivity;
	}

	@Override
	public void run() 
	{
		Intent intent = activity.getIntent();
		Log.d("MainActivity", "intent uri =" + intent.toUri(0));
		activity.handlePushIntent(intent);
	}
}
