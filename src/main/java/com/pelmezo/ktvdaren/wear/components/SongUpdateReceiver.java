/*
 * Receiver for the song list screen that either closes it or redraws it from DataStore's queue.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdaren.wear.common.DataStore;

/**
 * Redraws the song list when a new queue arrives, and closes the screen when the phone ends the
 * session ("action/dismiss").
 */
class SongUpdateReceiver extends BroadcastReceiver {
    final SongListAty activity;

    SongUpdateReceiver(SongListAty activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action/dismiss".equals(intent.getAction())) {
            // The dismiss action ends the screen, so no stale queue stays open after the session
            // ends.
            activity.finish();
        } else {
            // The adapter is notified first, then the empty state is set from the same DataStore
            // list the adapter reads.
            activity.songAdapter.notifyDataSetChanged();
            activity.updateEmptyState(DataStore.getInstance().getSongs());
        }
    }
}
