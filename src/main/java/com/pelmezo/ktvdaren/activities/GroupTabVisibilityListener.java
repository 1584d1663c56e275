package com.pelmezo.ktvdaren.activities;

/**
 * Shows or hides the sliding pointer, only for window 0, depending on the window state.
 */
class GroupTabVisibilityListener implements AbstractActivityGroup.ActivityChangeListener {
    final GuangchangCustomActivityGroup group;

    GroupTabVisibilityListener(GuangchangCustomActivityGroup group) {
        this.group = group;
    }

    @Override
    public void onWindowReady(int windowId, int windowState) {
        if (windowId == 0) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the pointer keeps its layout space
            // while hidden. Other states leave it unchanged.
            if (windowState == 3)
                group.slidingPointer.setVisibility(0);
            else if (windowState == 2)
                group.slidingPointer.setVisibility(4);
        }
    }
}
