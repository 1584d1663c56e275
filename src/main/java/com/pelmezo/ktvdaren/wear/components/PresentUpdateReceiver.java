/*
 * Receiver for the present list screen that either closes the screen or redraws its adapter.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the present list when the presents arrive, and closes the screen when the phone ends the
 * session ("action/dismiss").
 */
class PresentUpdateReceiver extends BroadcastReceiver {
    final PresentListAty activity;

    PresentUpdateReceiver(PresentListAty activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dismiss action closes the screen, so no stale list stays open after the phone ends
        // the session.
        if ("action/dismiss".equals(intent.getAction())) {
            activity.finish();
        } else {
            // Any other action counts as a presents update, and the adapter reads its list again.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
