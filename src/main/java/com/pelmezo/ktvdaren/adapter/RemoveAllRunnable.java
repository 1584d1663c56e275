/*
 * Removes every element of the given collection from the owner's full item list, then reruns the
 * search filter with the current text.
 */
package com.pelmezo.ktvdaren.adapter;

import java.util.Collection;

class RemoveAllRunnable implements Runnable {
    RemoveAllRunnable(ZuopinListAdapter owner, Collection collection) {
        this.owner = owner;
        this.collection = collection;
    }
    
    @Override
    public void run() {
        // Refiltering happens only when removeAll reports that the list changed.
        if(owner.allItems.removeAll(collection)) {
            owner.getFilter();
            owner.searchFilter.resetFilter();
            owner.searchFilter.filter(owner.searchText);
        }
    }
    
    final ZuopinListAdapter owner;
    final Collection collection;
}
