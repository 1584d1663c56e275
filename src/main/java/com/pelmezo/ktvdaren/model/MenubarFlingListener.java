/*
 * Reports the menubar offset for the distance still left on each frame of a slide animation,
 * passing 3 as the second argument, as the animation listener does.
 */
package com.pelmezo.ktvdaren.model;

class MenubarFlingListener implements SlideAnimation.OnSlideListener {
    final BasicTopMenubar menubar;


    MenubarFlingListener(BasicTopMenubar menubar) {
        this.menubar = menubar;
    }


    @Override
    public void onTransform(float interpolatedTime, float fromYDelta,
            float toYDelta) {
        if (menubar.positionListener != null) {
            // The parameter is reused to hold the remaining distance. At interpolatedTime 0 it is
            // fromYDelta - toYDelta and at 1 it is 0; from 0 to -120 at 0.25 gives 0.75 × 120 =
            // 90.
            toYDelta = (float) ((1.0 - interpolatedTime) * (fromYDelta - toYDelta));
            int offset = menubar.getMenubarOffset(toYDelta);
            menubar.positionListener.onWindowReady(offset, 3);
        }
    }
}
