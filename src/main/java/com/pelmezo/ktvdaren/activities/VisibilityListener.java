/*
 * Shows or hides the activity group's sliding pointer when the windows for group 0 are ready.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class VisibilityListener implements AbstractActivityGroup.ActivityChangeListener {
    final ChanggeActivityGroup activity;
    
    VisibilityListener(ChanggeActivityGroup activity) {
        this.activity = activity;
    }
    
    @Override
    public void onWindowReady(int group, int windowCount) {
        // Only group 0 is handled. Three windows make the pointer visible, two make it invisible
        // while keeping its space, and any other count leaves it unchanged.
        if(group == 0) {
            if(windowCount == 3) {
                activity.slidingPointer.setVisibility(View.VISIBLE);
            } else if(windowCount == 2) {
                activity.slidingPointer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
