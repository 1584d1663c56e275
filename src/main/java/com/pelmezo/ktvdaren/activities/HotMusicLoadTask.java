/*
 * Loads page 1 of the song ranking for the fragment's typeId through CacheImageUtil.loadEntityList
 * in doInBackground, converts each entry with parse2OldEntity, and hands the list to the adapter
 * on completion. It runs in parallel with the requests of HotMusicAdapter.loadData, and loadState
 * decides the outcome: if the network result came first, this list is dropped; if this list came
 * first, a network refresh that later returns songs replaces it.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.HotMusicNewEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;

class HotMusicLoadTask extends CompatAsyncTask{
	final HotMusicFragment hostFragment;
	List<HotMusicEntity> hotMusicList = new ArrayList<HotMusicEntity>();
	HotMusicLoadTask(HotMusicFragment hFragment){
		hostFragment = hFragment;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
	    List<HotMusicNewEntity> newHotMusicLis = CacheImageUtil.loadEntityList(
	                        ApiRequests.getMusicRank(hostFragment.typeId, 1, HotMusicFragment.PAGE_SIZE));
	    HotMusicEntity hotMusic;
	    if (newHotMusicLis != null) {
	        for (HotMusicNewEntity entity : newHotMusicLis) {
	            hotMusic = entity.parse2OldEntity();
	            hotMusicList.add(hotMusic);
	        }
	    }
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		if(hotMusicList != null){
            // the network result already arrived, so the cached list is skipped
            if (hostFragment.loadState == HotMusicFragment.LOAD_SUCCESS) {
            	hostFragment.refreshState = HotMusicFragment.LOAD_IDLE;
            	return;
            }
			hostFragment.adapter.addItems(hotMusicList);
			// An empty list still counts as success.
			hostFragment.refreshState = HotMusicFragment.LOAD_SUCCESS;
		}else{
		    hostFragment.refreshState = HotMusicFragment.LOAD_FAILED;
		}
		hostFragment.refreshLoadingView();
		hostFragment.adapter.notifyDataSetChanged();
	}
}
