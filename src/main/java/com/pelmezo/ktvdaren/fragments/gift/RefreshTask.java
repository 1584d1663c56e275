/*
 * Runnable handed to the pull-to-refresh list; running it resets the fragment to page 1 and
 * reloads.
 */
package com.pelmezo.ktvdaren.fragments.gift;

/**
 * 刷新任务
 */
class RefreshTask implements Runnable {
    final GiftFragment owner;
    RefreshTask(GiftFragment owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.refresh();
    }
}
