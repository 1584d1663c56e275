/*
 * Passes a tap on the home screen to its requestSongs, which decides what is sent.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.view.View;

class SwitchSongClickListener implements View.OnClickListener {
    final HomeActivity activity;

    SwitchSongClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestSongs();
    }
}
