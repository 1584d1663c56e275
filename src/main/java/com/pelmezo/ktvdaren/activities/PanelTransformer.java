/*
 * Supplies per-child transforms that slide and cross-fade two panels as PlaySongAty.pageOffset
 * changes. The play-control panel's alpha follows the absolute offset while the more-operate
 * panel's alpha is its complement, and both are translated horizontally. Children with other ids
 * leave the transformation untouched.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.TransChildrenFrameLayout;

class PanelTransformer implements TransChildrenFrameLayout.TransformGetter {
    final PlaySongAty activity;

    PanelTransformer(PlaySongAty activityParam) {
        activity = activityParam;
    }

    @Override
    public void applyTransform(View v, Transformation transformation) {
        float absPos = Math.abs(activity.pageOffset);

        // The width is read lazily and cached once it is nonzero; a zero width is simply read
        // again on the next call.
        if (activity.panelWidth == 0) {
            activity.panelWidth = activity.transformLayout.getWidth();
        }

        // With panelWidth 400 and pageOffset 0.25, newOffset is -100 and the second offset is -100
        // + 400 = 300. With -0.25 they are 100 and 100 - 400 = -300, so the two panels always sit
        // one width apart.
        int newOffset = (int) (-activity.pageOffset * activity.panelWidth);
        int secondewOffset = newOffset;
        if (activity.pageOffset < 0) {
            secondewOffset -= activity.panelWidth;
        } else {
            secondewOffset += activity.panelWidth;
        }
        switch (v.getId()) {
            case R.id.playsong_new_panel_play_control:
                transformation.setAlpha(absPos);
                transformation.getMatrix().setTranslate(secondewOffset, 0);
                break;
            case R.id.playsong_new_panel_more_operate:
                transformation.setAlpha(1.0f - absPos);
                transformation.getMatrix().setTranslate(newOffset, 0);
                break;
        }
    }
}
