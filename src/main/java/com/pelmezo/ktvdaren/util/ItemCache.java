/*
 * Caches a filtered, cloned copy of photo entries behind a lazily created singleton. The list and
 * the initialized flag are static, while the public methods are synchronized instance methods
 * reached through getInstance. Each copy method replaces the whole list, dropping entries whose
 * getHeight value appears in the exclusion list. Readers then fetch entries by index or take the
 * list itself.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

import java.util.ArrayList;

public final class ItemCache {
    private static ArrayList<PhotoInfo> items = null;

    private static boolean initialized = false;
    
    private ItemCache() {
        // do nothing.
    }

    private static ItemCache instance = null;

    public static ItemCache getInstance() {
        if (instance == null) {
            synchronized (ItemCache.class) {
                if (instance == null) {
                    synchronized (ItemCache.class) {
                        instance = new ItemCache();
                    }
                }
            }
        }
        return instance;
    }
    
    /**
     * A null source returns -1 before the cache is touched, so the previous contents survive.
     * Otherwise each non-null entry is compared by getHeight against every excluded ID and kept as
     * a clone. For example, heights 4, 7 and 9 with exclusion 7 leave two entries and return 2.
     */
    public synchronized int copyExcluding(ArrayList<PhotoInfo> aItems, ArrayList<Integer> aIDsToExclude) {
        if (null == aItems)
            return -1;
        if (items == null)
            items = new ArrayList<PhotoInfo>();
        else
            items.clear();
        
        int size = aItems.size();
        int toExcludeCount = 0;
        if (null != aIDsToExclude) {
            toExcludeCount = aIDsToExclude.size();
        }
        
        for (int i = 0; i < size; ++i) {
            PhotoInfo p = aItems.get(i);
            if (null == p)
                continue;            
            
            boolean toExclude = false;
            int pID = p.getHeight();
            for (int e = 0; e < toExcludeCount; ++e) {
                if (pID == aIDsToExclude.get(e)) {
                    toExclude = true;
                    break;
                }
            }
            
            if (!toExclude)
                items.add((PhotoInfo)p.clone());
        }
        
        initialized = true;
        return items.size();
    }
    
    public synchronized int copyAudioExcluding(ArrayList<AlbumHolder> aItems, ArrayList<Integer> aIDsToExclude) {
        // Unlike copyExcluding, the cache is emptied before the null check, so a null source
        // leaves it empty while returning -1.
        if (items == null)
            items = new ArrayList<PhotoInfo>();
        else
            items.clear();
        if (null == aItems)
            return -1;

        for (int i = 0; i < aItems.size(); ++i) {
            // Only holders of type 0 contribute, and each is checked against the full exclusion
            // list without stopping at the first match.
            if (aItems.get(i).getType() == 0) {
                PhotoInfo p = aItems.get(i).getPhotoInfo();
                if (null == p)
                    continue;            
                
                boolean toExclude = false;
                for (int e = 0; aIDsToExclude != null && e < aIDsToExclude.size(); ++e) {
                    if (p.getHeight() == aIDsToExclude.get(e))
                        toExclude = true;
                }
                
                if (!toExclude)
                    items.add((PhotoInfo)p.clone());
            }
        }
        initialized = true;
        return items.size();
    }

    public synchronized void clear() {
        if (items != null)
            items.clear();
        else
            items = new ArrayList<PhotoInfo>();
        initialized = true;
    }

    public synchronized int size() {
        return items == null ? 0 : items.size();
    }

    /**
     * Hands back the cached list object itself, so changes a caller makes show up in the cache.
     */
    public synchronized ArrayList<PhotoInfo> getItems() {
        return items;
    }

    public synchronized PhotoInfo get(int aIndex) {
        if ((null == items) || (aIndex >= size()) || (aIndex < 0))
            return null;
        return items.get(aIndex);
    }
}
