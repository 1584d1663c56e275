/*
 * Clears the owner view's animation, shifts it vertically by its hiddenOffset and sets its
 * animating flag to true, all while holding the view's animationLock.
 */
package com.pelmezo.ktvdaren.model;

class AnimationEndRunnable implements Runnable {
    final MenubarHideListener owner;

    AnimationEndRunnable(MenubarHideListener animatedView) {
        owner = animatedView;
    }

    @Override
    public void run() {
        synchronized (owner.view.animationLock) {
            owner.view.clearAnimation();
            owner.view.offsetTopAndBottom(owner.view.hiddenOffset);
            owner.view.animating = true;
        }
    }
}
