/*
 * Acts as the PlayPositionSource by returning AppCleanup.getPosition() on each call. The result
 * does not depend on the owning LyricDownloadTask.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.recording.PlayPositionSource;
import com.pelmezo.ktvdaren.util.AppCleanup;

class RecordingPositionAdapter implements PlayPositionSource {
    final PlaySongAty.LyricDownloadTask owner;
    
    RecordingPositionAdapter(PlaySongAty.LyricDownloadTask owner) {
        this.owner = owner;
    }
    
    @Override
    public int getCurPosition() {
        return AppCleanup.getPosition();
    }
}
