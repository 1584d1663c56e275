/*
 * Slides and cross-fades two panels from the activity's pageOffset. The more-operations panel
 * moves by -pageOffset times the width and fades out as the offset grows. The play-control panel
 * sits one width beside it and fades in. Views with other ids get no transform.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.TransChildrenFrameLayout;

class PanelTransformListener implements TransChildrenFrameLayout.TransformGetter {
    final MyFavoratePlaySongActivity activity;

    PanelTransformListener(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    public void applyTransform(View view, Transformation transformation) {
        float offset = Math.abs(activity.pageOffset);
        // The width is cached on first use. If the container has not been laid out yet, it reads 0
        // and is fetched again on the next call.
        if (activity.panelWidth == 0)
            activity.panelWidth = activity.transformContainer.getWidth();
        // Example: offset 0.25 and width 400 give moreX = -100 and controlX = 300, with the
        // control panel alpha 0.25 and the more panel alpha 0.75.
        int moreX = (int) (-activity.pageOffset * (float) activity.panelWidth);
        int controlX;
        // A negative offset puts the control panel one width to the left of the more panel;
        // otherwise it goes to the right.
        if (activity.pageOffset < 0.0F)
            controlX = moreX - activity.panelWidth;
        else
            controlX = moreX + activity.panelWidth;
        switch (view.getId()) {
        default:
            break;

        case R.id.playsong_new_panel_play_control:
            transformation.setAlpha(offset);
            transformation.getMatrix().setTranslate(controlX, 0.0F);
            return;

        case R.id.playsong_new_panel_more_operate:
            transformation.setAlpha(1.0F - offset);
            transformation.getMatrix().setTranslate(moreX, 0.0F);
            break;
        }
    }
}
