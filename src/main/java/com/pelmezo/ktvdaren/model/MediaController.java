/*
 * Contract for a playback control overlay: callers anchor it to a view, toggle its visibility and
 * lock state, read its view and playing state, and push the current position.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

public interface MediaController {
    void setAnchor(View view);

    void setVisible(boolean visible);

    void setLocked(boolean locked);

    View getView();

    boolean isPlaying();

    void setPosition(int position);
}
