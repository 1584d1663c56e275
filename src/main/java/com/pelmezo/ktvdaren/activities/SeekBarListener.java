/*
 * Connects the playback seek bar to the music service. isSeeking is true from touch start until
 * release. The release seeks only if a service is bound, the player isn't cancelled, and this
 * screen's song is the one AppCleanup reports as current.
 */
package com.pelmezo.ktvdaren.activities;

import android.widget.SeekBar;

import com.pelmezo.ktvdaren.util.AppCleanup;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlaySongAty activity;

    SeekBarListener(PlaySongAty activityParam) {
        activity = activityParam;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.isSeeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (activity.musicService != null
                && !activity.isPlayerCancelled
                && activity.songId == AppCleanup.getCurrentSongId()) {
            // Progress is on a 0–1000 scale: 250 with a 200000 duration seeks to 50000.
            int curProgress = (int) (progress / 1000.0f * AppCleanup.getDuration());
            activity.musicService.seekTo(curProgress);
        }
        // The lyric offset is reset on every release, even when no seek was made.
        activity.lrcListView.setOffset(0L);
        activity.isSeeking = false;
    }
}
