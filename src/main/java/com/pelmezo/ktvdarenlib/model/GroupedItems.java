/*
 * Keeps an ordered list of ItemGroup objects and answers lookups by group index and item index.
 * When an index is out of range it returns null or -1 instead of throwing. getFlatIndex turns a
 * (group, item) pair into a position counted across all groups in order.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.ArrayList;

public class GroupedItems {
    private ArrayList<ItemGroup> groups;
    
    public GroupedItems() {
        this.groups = new ArrayList<ItemGroup>();
    }
    
    public ItemGroup getGroup( int groupIndex ) {
        ItemGroup p = null;
        if (groups != null) {
            if (groupIndex >= 0 && groupIndex < groups.size()) {
                p = groups.get(groupIndex);
            }
        }
        return p;
    }
    
    public void addGroup( ItemGroup g ) {
        if (groups == null) {
            groups = new ArrayList<ItemGroup>();
        }
        groups.add(g);
    }
    
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }
    
    /**
     * Returns -1 for a group index outside 0..getGroupCount()-1. That is distinct from the 0 an
     * empty group returns.
     */
    public int getItemCount( int groupIndex ) {
        int count = -1;
        if (groupIndex >= 0 && groupIndex < getGroupCount()) {
            ItemGroup g = getGroup(groupIndex);
            count = g.size();
        }
        return count;
    }
    
    public Track getItem( int groupIndex, int itemIndex ) {
        Track track = null;
        if (groupIndex >= 0 && groupIndex < getGroupCount()) {
            ItemGroup g = getGroup(groupIndex);
            if (itemIndex >= 0 && itemIndex < g.size()) {
                track = g.getItem(itemIndex); 
            }
        }
        return track;
    }
    
    /**
     * Sums the sizes of all earlier groups and adds itemIndex. With group sizes 3, 2 and 4, the
     * pair (2, 1) gives 3 + 2 + 1 = 6. Either index out of range gives -1.
     */
    public int getFlatIndex( int groupIndex, int itemIndex ) {
        int flatIndex = -1;
        if (groupIndex >= 0 && groupIndex < getGroupCount()) {
            ItemGroup g = getGroup(groupIndex);
            if (itemIndex >= 0 && itemIndex < g.size()) {
                flatIndex = 0;
                for (int i=0; i<groupIndex; i++) {
                    flatIndex += getItemCount(i);
                }
                flatIndex += itemIndex;
            }
        }
        return flatIndex;
    }
}
