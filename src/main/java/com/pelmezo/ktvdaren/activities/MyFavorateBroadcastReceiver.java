/*
 * Receiver that acts only on the BC_Update_MyFavorateSong action. It pauses MusicCache playback
 * and, when the activity is resumed and not in edit mode, reloads the favorites list.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

class MyFavorateBroadcastReceiver extends BroadcastReceiver {

    final MyFavorateActivity activity;

    MyFavorateBroadcastReceiver(MyFavorateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyFavorateActivity", "broadcast received");
        if (CacheImageUtil.equalsSafe("BC_Update_MyFavorateSong", intent.getAction())) {
            Log.d("MyFavorateActivity", "broadcast received, load all");
            MusicCache.getInstance().pause();
            // The reload is skipped while editing or while the activity is not resumed, so the
            // list shown during editing is not replaced.
            if (!this.activity.editMode && this.activity.resumed) {
                this.activity.loadFavorites();
            }
        }
    }
}
