/*
 * Receives the fade-out events of an ADView's image switcher. At the end of the fade it clears the
 * drawable of the view that faded out, which the switcher holds as its next view; the start and
 * repeat events are ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Once the old ad image has faded out, its drawable is dropped so the switcher holds only the
 * bitmap on screen.
 */
class OutAnimationListener implements Animation.AnimationListener {
    final ADView adView;

    OutAnimationListener(ADView adView) {
        this.adView = adView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After showNext the view that faded out is the switcher's next view.
        View out = adView.imageSwitcher.getNextView();
        // The instanceof test also skips a null next view.
        if (out instanceof ImageView) {
            ((ImageView) out).setImageDrawable(null);
        }
    }
}
