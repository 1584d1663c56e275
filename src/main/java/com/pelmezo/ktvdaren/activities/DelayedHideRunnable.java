/*
 * Runnable that hides the activity group's menu bar with View.GONE, so the bar takes no layout
 * space.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class DelayedHideRunnable implements Runnable {
    final ChanggeActivityGroup activity;
    
    DelayedHideRunnable(ChanggeActivityGroup activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.setMenuBarVisibility(View.GONE);
    }
}
