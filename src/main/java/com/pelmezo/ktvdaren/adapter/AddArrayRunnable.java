/*
 * Appends the first count entries of an array to the owner's full item list, then resets the
 * search filter and reapplies the current search text.
 */
package com.pelmezo.ktvdaren.adapter;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class AddArrayRunnable implements Runnable {
    AddArrayRunnable(ZuopinListAdapter owner, int count, ZuopinEntity entities[]) {
        this.owner = owner;
        this.count = count;
        this.entities = entities;
    }
    
    @Override
    public void run() {
        // A count above the array length throws ArrayIndexOutOfBoundsException partway through the
        // adds.
        for(int i = 0; i < count; i++)
            owner.allItems.add(entities[i]);

        owner.getFilter();
        owner.searchFilter.resetFilter();
        owner.searchFilter.filter(owner.searchText);
    }
    
    final ZuopinListAdapter owner;
    final int count;
    final ZuopinEntity entities[];
}
