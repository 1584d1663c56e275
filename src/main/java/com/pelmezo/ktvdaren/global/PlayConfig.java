/*
 * Stores and reads int playback settings in the private "play_conf" preferences file; loadInt
 * returns the passed value when the key is absent.
 */
package com.pelmezo.ktvdaren.global;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayConfig {
	public static void saveInt(Context context,String key, int value){
		SharedPreferences pref =context.getSharedPreferences("play_conf",Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = pref.edit();
		edt.putInt(key, value);
		edt.commit();
	}
	public static int loadInt(Context context,String key, int value){
		SharedPreferences prefs = context.getSharedPreferences("play_conf",Context.MODE_PRIVATE);
		return prefs.getInt(key,value);
	}
}
