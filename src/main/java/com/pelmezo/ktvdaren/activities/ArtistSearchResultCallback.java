/*
 * Receives singer search results from LocalDataLoader and replaces the contents of the activity's
 * shared singerAdapter, reached through the passed adapter's outer reference. Only the posted
 * callback does any work.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.ContactInfo;

import java.util.ArrayList;

class ArtistSearchResultCallback implements LocalDataLoader.LoadListener<ContactInfo> {
	final ArtistSearchActivity.SingerAdapter adapter;
	
	ArtistSearchResultCallback(ArtistSearchActivity.SingerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResultLoaded(ArrayList<ContactInfo> loadedItems,
			Object... args) {
        
    }

	@Override
	public void onResultPosted(ArrayList<ContactInfo> postedItems,
			Object... args) {
		Log.d("ArtistSearchTabActivityLOG", "获取检索数据成功");
        // Both branches reset searchFinished to false and clear the old singers first; a null list
        // leaves the adapter empty and forces a redraw.
        if(postedItems != null) {
        	adapter.outer.searchFinished = false;
        	adapter.outer.singerAdapter.clearSingers();
        	adapter.outer.singerAdapter.addSingers(postedItems);
        	Log.d("ArtistSearchTabActivityLOG", "size=" + postedItems.size());
        	
        	// Logs every returned name, one line per item.
        	for(int i = 0; i < postedItems.size(); i++) {
        		Log.d("ArtistSearchTabActivityLOG", "Data " + postedItems.get(i).getName());
        	}
        } else {
        	adapter.outer.searchFinished = false;
        	adapter.outer.singerAdapter.clearSingers();
        	adapter.notifyDataSetChanged();
            Log.d("ArtistSearchTabActivityLOG", "木有数据");
        }
	}

	
}
