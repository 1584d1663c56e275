/*
 * Receiver registered by the home screen that passes each song broadcast to its showSong.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the song now playing ("title") and the next one ("content").
 */
class HomeSongReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    HomeSongReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either extra is null if the sender left it out. DataChangedRunnable always sets both,
        // using "" for a missing song.
        activity.showSong(intent.getStringExtra("title"), intent.getStringExtra("content"));
    }
}
