/*
 * Animation callbacks for a top menubar. At start it reports the menubar offset to any position
 * listener with code 2. At end it posts a TopMenubarPostRunnable on a new Handler, which finishes
 * the move 10 ms later.
 */
package com.pelmezo.ktvdaren.model;

import android.os.Handler;
import android.view.animation.Animation;

class TopMenubarAnimationListener implements Animation.AnimationListener {
    final BasicTopMenubar menubar;

    TopMenubarAnimationListener(BasicTopMenubar menubar) {
        this.menubar = menubar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.menubar.positionListener != null)
            this.menubar.positionListener.onWindowReady(
                    this.menubar.getMenubarOffset(0.0f), 2);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler().postDelayed(new TopMenubarPostRunnable(this), 10);
    }
}
