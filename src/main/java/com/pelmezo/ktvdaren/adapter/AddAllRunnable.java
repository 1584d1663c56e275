package com.pelmezo.ktvdaren.adapter;

import java.util.ArrayList;

/**
 * Appends the whole list to allItems, then resets and re-applies the current filter text.
 */
class AddAllRunnable implements Runnable {
    AddAllRunnable(ZuopinListAdapter owner, ArrayList list) {
        this.owner = owner;
        this.list = list;
    }
    
    @Override
    public void run() {
        owner.allItems.addAll(list);
        owner.getFilter();
        owner.zuopinFilter.reset();
        owner.zuopinFilter.filter(owner.filterText);
    }
    
    final ZuopinListAdapter owner;
    final ArrayList list;
}
