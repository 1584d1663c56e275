/*
 * Reads the recorder's current position on each call and returns it as an int, or 0 while the
 * activity has no recorder.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.recording.PlayPositionSource;

class TDPlayerPositionProvider implements PlayPositionSource {

    final RecordingAty activity;

    TDPlayerPositionProvider(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public int getCurPosition() {
        return activity.recorder != null ? (int) activity.recorder
                .getCurPosition() : 0;
    }
}
