/*
 * Pull-to-refresh task for GiftFragment2 that restarts paging at page 1, whose response clears the
 * list before adding the results.
 */
package com.pelmezo.ktvdaren.fragments.gift;

class RefreshRunnable implements Runnable {
    final GiftFragment2 fragment;

    RefreshRunnable(GiftFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.resetPage();
        fragment.loadGifts(fragment.getPage(), fragment.giftType);
    }
}
