/*
 * Inserts one entity at index 0 of the owner's full item list, ahead of every existing item. It
 * then resets the search filter and reapplies the current search text so the shown items are
 * recomputed.
 */
package com.pelmezo.ktvdaren.adapter;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class AddEntityRunnable implements Runnable {
    AddEntityRunnable(ZuopinListAdapter owner, ZuopinEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }
    
    @Override
    public void run() {
        owner.allItems.add(
            0,
            entity
        );
        owner.getFilter();
        owner.searchFilter.resetFilter();
        owner.searchFilter.filter(owner.searchText);
    }
    
    final ZuopinListAdapter owner;
    final ZuopinEntity entity;
}
