/*
 * Holds a static, class-synchronized snapshot of photo albums taken from a list of album holders.
 * loadAlbums rebuilds the snapshot from scratch, and the other methods read, remove or search it
 * by position, treating a never-loaded cache as empty.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;

import java.util.ArrayList;

public class AlbumCache {
    
    private static ArrayList<UserPhotoAlbumEntity> albums = null;
    
    /**
     * Empties the cache first, so a null argument leaves it empty and returns -1; otherwise only
     * holders of type 1 with a non-null album are copied via clone, and the number kept is
     * returned.
     */
    public synchronized static int loadAlbums(ArrayList<AlbumHolder> aAlbums) {
        if (albums == null)
            albums = new ArrayList<UserPhotoAlbumEntity>();
        else
            albums.clear();
        
        int ret = 0;
        if (null == aAlbums)
            ret = -1;
        else {
            for (int i = 0; i < aAlbums.size(); ++i) {
                if(null == aAlbums.get(i)) {
                    continue;
                }
                if (aAlbums.get(i).getType() == 1) {
                    UserPhotoAlbumEntity entity = aAlbums.get(i).getAlbum();
                    if (entity != null) {
                        UserPhotoAlbumEntity album = (UserPhotoAlbumEntity)entity.clone();
                        albums.add(album);
                    }
                }
            }
            ret = albums.size();
        }
        return ret;
    }
    
    public synchronized static int size() {
        return null == albums ? 0 : albums.size();
    }
    
    public synchronized static UserPhotoAlbumEntity get(int aIndex) {
        if ((null == albums) || (aIndex >= size()) || (aIndex < 0))
            return null;
        return albums.get(aIndex);
    }
    
    public synchronized static void removeAt(int aIndex) {
        if ((null == albums) || (aIndex >= size()) || (aIndex < 0))
            return;
        albums.remove(aIndex);
    }
    
    /**
     * Returns the index of the last album whose sort order equals albumId; when none matches the
     * result stays 0.
     */
    public static synchronized int indexOfAlbum(int albumId) {
    	int ind = 0;
    	for (int i = 0; i < albums.size(); i++) {
    		ind = (albumId == albums.get(i).getSortOrder())? i : ind;
    	}    
    	return ind;
    }
    
}
