/*
 * Click handler that starts the song list screen from the song entry screen.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.Intent;
import android.view.View;

/**
 * Opens the song list.
 */
class EnterSongsClickListener implements View.OnClickListener {
    final EnterSongPageAty activity;

    EnterSongsClickListener(EnterSongPageAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A plain intent with no extras, started from the entry screen's task.
        activity.startActivity(new Intent(activity, SongListAty.class));
    }
}
