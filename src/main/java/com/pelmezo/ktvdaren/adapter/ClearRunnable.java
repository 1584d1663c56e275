/*
 * Empties the owner's full item list, then resets the search filter and reruns it with the current
 * search text so the filtered result is recomputed.
 */
package com.pelmezo.ktvdaren.adapter;

class ClearRunnable implements Runnable {

    ClearRunnable(ZuopinListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.allItems.clear();
        owner.getFilter();
        owner.searchFilter.resetFilter();
        owner.searchFilter.filter(owner.searchText);
    }

    final ZuopinListAdapter owner;
}
