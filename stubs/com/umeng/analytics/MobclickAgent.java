/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry). It sends nothing:
 * page starts, page ends, events and errors go to the Android log only.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "reportError " + error);
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "reportError", error);
    }
}
