/*
 * Seeks playback when the user releases the seek bar, treating progress as a fraction out of 1000
 * of the track duration. userSeeking stays raised while the thumb is held.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.widget.SeekBar;

import com.pelmezo.ktvdaren.util.AppCleanup;

class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final MyFavoratePlaySongActivity activity;

    SeekProgressListener(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        activity.userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        int progress = seekbar.getProgress();
        // Seeks only if playback is not cancelled and the current track is still this song. The
        // lyric offset reset and the flag clear below happen either way.
        if (!activity.playbackCancelled && activity.songId == AppCleanup.getCurrentSongId()) {
            int l = AppCleanup.getDuration();
            // Example: progress 250 with a duration of 200000 gives 0.25 × 200000 = 50000.
            l = (int) ((float) progress / 1000F * (float) l);
            Log.d("FavoratePlaySongAty", "\u62D6\u52A8\u64AD\u653E");
            if (activity.musicService != null)
                activity.musicService.seekTo(l);
        }
        activity.lyricView.setOffset(0L);
        activity.userSeeking = false;
    }
}
