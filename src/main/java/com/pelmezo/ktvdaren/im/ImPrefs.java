/*
 * Reads and writes int values in the application's private preferences file named im. commit
 * writes synchronously, and loadInt returns 0 for a missing key, which VoiceHub takes as nothing
 * saved.
 */
package com.pelmezo.ktvdaren.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;

public class ImPrefs {
    public static void saveInt(String key, int value) {
        SharedPreferences preferences = KtvDarenApplication.application.getSharedPreferences("im",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int loadInt(String key) {
        return KtvDarenApplication.application.getSharedPreferences("im", Context.MODE_PRIVATE)
                .getInt(key, 0);
    }
}
