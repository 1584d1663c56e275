/*
 * Listener on the box activity group that sets the group's slidingPointer visibility on window
 * changes, ignoring every window id but 0 and every state but 2 and 3, which leave the pointer as
 * it was.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;

/**
 * Shows the sliding pointer of the box group when its top menubar is fully out (state 3) and hides
 * it while the bar is pulled in (state 2); only the bar at offset 0 counts.
 */
class GroupViewListener implements AbstractActivityGroup.ActivityChangeListener {
    final ThunderBoxActivityGroup group;

    GroupViewListener(ThunderBoxActivityGroup group) {
        this.group = group;
    }

    @Override
    public void onWindowReady(int windowId, int state) {
        if (windowId == 0) {
            if (state == 3) {
                group.slidingPointer.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                group.slidingPointer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
