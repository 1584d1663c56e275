/*
 * Keeps the activity's giftShown flag true while a gift animation plays; when it ends, clears the
 * flag and both the bitmap and the background of presentImage.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.animation.Animation;

class LiveRoomAnimationListener implements Animation.AnimationListener {
    final LiveRoomAty activity;

    LiveRoomAnimationListener(LiveRoomAty activity) {
        this.activity = activity;
    }


    @Override
    public void onAnimationStart(Animation anim) {
        activity.giftShown = true;

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation anim) { // 动画播放完后，才把礼物图片清空
        activity.giftShown = false;
        activity.presentImage.setImageBitmap(null);
        activity.presentImage.setBackgroundDrawable(null);
    }

}
