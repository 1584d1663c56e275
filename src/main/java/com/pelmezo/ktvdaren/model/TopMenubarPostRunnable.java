/*
 * Finishes a menubar animation while holding the menubar's lock. It clears the animation, shifts
 * the view up by menubarHeight and marks it idle, then reports the new offset to any position
 * listener with code 2.
 */
package com.pelmezo.ktvdaren.model;

class TopMenubarPostRunnable implements Runnable {
    final TopMenubarAnimationListener owner;

    TopMenubarPostRunnable(TopMenubarAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.menubar.lock) {
            this.owner.menubar.clearAnimation();
            this.owner.menubar.offsetTopAndBottom(-this.owner.menubar.menubarHeight);
            this.owner.menubar.idle = true;
            if (this.owner.menubar.positionListener != null)
                this.owner.menubar.positionListener.onWindowReady(
                        this.owner.menubar.getMenubarOffset(0.0f), 2);
        }
    }
}
