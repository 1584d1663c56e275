package com.pelmezo.ktvdaren.model;

class FlagResetRunnable implements Runnable {
    final ResetAnimationListener owner;

    FlagResetRunnable(ResetAnimationListener order) {
        owner = order;
    }

    @Override
    public void run() {
        // The flag is written under the same lock that AnimationEndRunnable uses.
        synchronized (owner.view.lock) {
            owner.view.animationDone = true;
        }
    }
}
