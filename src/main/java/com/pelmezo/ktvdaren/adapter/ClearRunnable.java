package com.pelmezo.ktvdaren.adapter;

/**
 * Empties allItems and re-applies the filter so the visible list also becomes empty.
 */
class ClearRunnable implements Runnable {

    ClearRunnable(ZuopinListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.allItems.clear();
        owner.getFilter();
        owner.zuopinFilter.reset();
        owner.zuopinFilter.filter(owner.filterText);
    }

    final ZuopinListAdapter owner;
}
