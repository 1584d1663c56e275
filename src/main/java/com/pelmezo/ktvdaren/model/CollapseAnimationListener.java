/*
 * Listener for the divider fade-out of ExpandableListItemView: when the fade ends, the divider is
 * made invisible and the owner's onCollapseEnded is called. Start and repeat are ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the divider fade-out that goes with opening the strip: the divider stays hidden afterwards.
 */
class CollapseAnimationListener implements Animation.AnimationListener {
    final ExpandableListItemView owner;

    CollapseAnimationListener(ExpandableListItemView owner) {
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
        // The divider is hidden before the owner is notified, so the owner's handler already sees
        // it hidden.
        owner.dividerView.setVisibility(View.INVISIBLE);
        owner.onCollapseEnded();
    }
}
