/*
 * Sets the owner view's animating flag to true while holding its animationLock, and does nothing
 * else.
 */
package com.pelmezo.ktvdaren.model;

class FlagResetRunnable implements Runnable {
    final MenubarShowListener owner;

    FlagResetRunnable(MenubarShowListener order) {
        owner = order;
    }

    @Override
    public void run() {
        synchronized (owner.view.animationLock) {
            owner.view.animating = true;
        }
    }
}
