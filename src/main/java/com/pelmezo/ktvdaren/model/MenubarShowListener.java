/*
 * Receives the show animation's events for a BasicBottomMenubar. At the end it posts a
 * FlagResetRunnable built with this listener, which holds the bar in its view field; the start and
 * repeat events are ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Ends the show slide of the bottom menubar: the bar is marked settled once the animation is over.
 */
class MenubarShowListener implements Animation.AnimationListener {
    final BasicBottomMenubar view;

    MenubarShowListener(BasicBottomMenubar view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted, not run at once, so the work happens after this callback has returned.
        new Handler().post(new FlagResetRunnable(this));
    }
}
