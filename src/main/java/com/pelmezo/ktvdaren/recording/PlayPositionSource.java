/*
 * Supplies the current playback position as a single int value.
 */
package com.pelmezo.ktvdaren.recording;

/**
 * Return the current play time
 *
 */
public interface PlayPositionSource {
    int getCurPosition();
}
