/*
 * Returns the raw player's current position as an int on every call, falling back to 0 while the
 * activity holds no player.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.recording.PlayPositionSource;

class RawPlayerPositionProvider implements PlayPositionSource {

    final RecordingAty activity;

    RawPlayerPositionProvider(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public int getCurPosition() {
        return activity.player != null ? (int) activity.player
                .getCurPos() : 0;
    }
}
