/*
 * Listens to the fade of the present image. isAnimationSuppressed stays true while the animation
 * runs; at the end the flag is cleared and both the bitmap and the background of presentImage are
 * removed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

class ImageFadeListener implements Animation.AnimationListener {
    final PlaySongAty activity;

    ImageFadeListener(PlaySongAty activityParam) {
        activity = activityParam;
    }

    public void onAnimationStart(Animation animation) {
        activity.isAnimationSuppressed = true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        activity.isAnimationSuppressed = false;
        activity.presentImage.setImageBitmap(null);
        activity.presentImage.setBackgroundDrawable(null);
    }
}
