/*
 * Receives the hide animation's events for a BasicBottomMenubar. Only the end event does anything:
 * it posts an AnimationEndRunnable built with this listener, which can reach the bar through the
 * view field.
 */
package com.pelmezo.ktvdaren.model;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Ends the hide slide of the bottom menubar: the offset is applied to the view itself once the
 * animation is over.
 */
class MenubarHideListener implements Animation.AnimationListener {
    final BasicBottomMenubar view;

    MenubarHideListener(BasicBottomMenubar view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * new Handler() takes the looper of the calling thread, so the runnable runs later on the
     * thread that ran the animation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted so the animation framework finishes its end callback before the view moves.
        new Handler().post(new AnimationEndRunnable(this));
    }
}
