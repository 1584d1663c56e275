/*
 * When raw playback completes, resets the play controls, releases the player, nulls the activity's
 * reference to it, and then clears the lyric display. The null check lets completion arrive after
 * the player has already been released.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.recording.TDRawPlayer;

class RawPlayerReleaseListener implements TDRawPlayer.OnPlayCompleteListener {

    final RecordingAty activity;

    RawPlayerReleaseListener(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayComplete() {
        activity.resetPlayOperates();
        if (activity.player != null) {
            activity.player.release();
            activity.player = null;
        }
        activity.clearLyricDisplay();
    }
}
