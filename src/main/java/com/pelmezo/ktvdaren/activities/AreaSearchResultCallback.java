/*
 * Receives area search results from LocalDataLoader and writes them into the activity's shared
 * searchAdapter, reached through the passed adapter's outer reference. Only the posted callback
 * does any work; the loaded callback is empty.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.AreaInfo;

import java.util.ArrayList;

class AreaSearchResultCallback implements LocalDataLoader.LoadListener<AreaInfo> {
	final AreaSearchActivity.SearchResultAdapter adapter;
	
	AreaSearchResultCallback(AreaSearchActivity.SearchResultAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResultLoaded(ArrayList<AreaInfo> loadedItems,
			Object... args) {
        
    }

	@Override
	public void onResultPosted(ArrayList<AreaInfo> postedItems,
			Object... args) {
		Log.d(adapter.outer.logTag, "获取检索数据成功");
        // Both branches reset searchPending and clear the old items first, so new results never
        // mix with a previous search; a null list is treated as no results and forces a redraw.
        if(postedItems != null) {
        	adapter.outer.searchPending = false;
        	adapter.outer.searchAdapter.clearItems();
        	adapter.outer.searchAdapter.addItems(postedItems);
        	Log.d(adapter.outer.logTag, "size=" + postedItems.size());
        } else {
        	adapter.outer.searchPending = false;
        	adapter.outer.searchAdapter.clearItems();
        	adapter.notifyDataSetChanged();
            Log.d(adapter.outer.logTag, "木有数据");
        }
	}

	
}
