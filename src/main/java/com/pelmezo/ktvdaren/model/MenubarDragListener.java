/*
 * Reports the menubar offset for the distance covered so far on each frame of the slide animation,
 * passing 2 as the second argument to onWindowReady.
 */
package com.pelmezo.ktvdaren.model;

/**
 * 菜单栏滑动动画的回调。
 */
class MenubarDragListener implements SlideAnimation.OnSlideListener {
    final BasicTopMenubar menubar;


    MenubarDragListener(BasicTopMenubar menubar) {
        this.menubar = menubar;
    }


    @Override
    public void onTransform(float interpolatedTime, float fromX, float toX) {
        if (menubar.positionListener != null) {
            // Example: fromX 0, toX -100 and interpolatedTime 0.25 give dX = -25.
            float dX = (toX - fromX) * interpolatedTime;
            int offset = menubar.getMenubarOffset(dX);
            menubar.positionListener.onWindowReady(offset, 2);
        }
    }
}
