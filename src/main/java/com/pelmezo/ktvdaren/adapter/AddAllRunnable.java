/*
 * Appends the given list to the owner's full item list, then resets the search filter and reruns
 * it with the current search text so the shown items are recomputed.
 */
package com.pelmezo.ktvdaren.adapter;

import java.util.ArrayList;

class AddAllRunnable implements Runnable {
    AddAllRunnable(ZuopinListAdapter owner, ArrayList list) {
        this.owner = owner;
        this.list = list;
    }
    
    @Override
    public void run() {
        owner.allItems.addAll(list);
        owner.getFilter();
        owner.searchFilter.resetFilter();
        owner.searchFilter.filter(owner.searchText);
    }
    
    final ZuopinListAdapter owner;
    final ArrayList list;
}
