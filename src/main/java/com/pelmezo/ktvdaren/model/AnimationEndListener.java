/*
 * Animation listener for ListPullnReleaseHintViewV3 that makes the ring image invisible when the
 * slide-out animation ends; start and repeat are ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the ring of the hint view once it has slid out.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final ListPullnReleaseHintViewV3 hintView;

    AnimationEndListener(ListPullnReleaseHintViewV3 hintView) {
        this.hintView = hintView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the ring's space in the layout.
        hintView.ringImage.setVisibility(View.INVISIBLE);
    }
}
