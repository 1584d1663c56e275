/*
 * Animation callbacks for the top menubar. At start, under the menubar lock, the listener reports
 * the offset for a move of minus the full menubar height. At end it posts a MenubarResetRunnable
 * 10 ms later, which marks the bar idle and reports the offset for zero movement.
 */
package com.pelmezo.ktvdaren.model;

import android.os.Handler;
import android.view.animation.Animation;

class MenubarAnimationListener implements Animation.AnimationListener {
    final BasicTopMenubar menubar;


    MenubarAnimationListener(BasicTopMenubar menubar) {
        this.menubar = menubar;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // new Handler() binds to the calling thread's Looper, so the reset runs later on the
        // thread that received the animation end.
        final Handler handler = new Handler();
        handler.postDelayed(new MenubarResetRunnable(this), 10);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationStart(Animation animation) {
        synchronized (menubar.lock) {
            if (menubar.positionListener != null) {
                float move = -menubar.menubarHeight;
                int offset = menubar.getMenubarOffset(move);
                menubar.positionListener.onWindowReady(offset, 3);
            }
        }
    }
}
