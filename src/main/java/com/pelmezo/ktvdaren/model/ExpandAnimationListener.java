/*
 * Listener for the fold-back margin animation of ExpandableListItemView: only the end is handled,
 * by calling the owner's onExpandEnded, while start and repeat do nothing.
 */
package com.pelmezo.ktvdaren.model;

import android.view.animation.Animation;

/**
 * Reports the end of the margin animation that folds the strip back under the row.
 */
class ExpandAnimationListener implements Animation.AnimationListener {
    final ExpandableListItemView owner;

    ExpandAnimationListener(ExpandableListItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.onExpandEnded();
    }
}
