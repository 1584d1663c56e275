/*
 * Shows or hides the group's sliding pointer as window 0 changes state; other windows are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class GroupTabVisibilityListener implements AbstractActivityGroup.ActivityChangeListener {
    final GuangchangCustomActivityGroup group;

    GroupTabVisibilityListener(GuangchangCustomActivityGroup group) {
        this.group = group;
    }

    @Override
    public void onWindowReady(int windowId, int windowState) {
        if (windowId == 0) {
            // INVISIBLE keeps the pointer's layout space while hidden. Other states leave it
            // unchanged.
            if (windowState == 3)
                group.slidingPointer.setVisibility(View.VISIBLE);
            else if (windowState == 2)
                group.slidingPointer.setVisibility(View.INVISIBLE);
        }
    }
}
