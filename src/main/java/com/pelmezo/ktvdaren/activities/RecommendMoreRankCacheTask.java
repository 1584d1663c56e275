/*
 * Fills the more-list adapter from cached recommendmorerank.xml records, using the name
 * RankLoadCallback writes for the class id given as page. doInBackground parses every record into
 * pages and keeps record 0's total in firstTotal. onPostExecute clears the adapter and appends
 * each non-empty page. If the network load has already succeeded, it stops and sets footLoadState
 * to 2.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.RecommendDetailHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RecommendMoreRankCacheTask extends CompatAsyncTask {
	List<List<VideoInfo2>> pages = new ArrayList<List<VideoInfo2>>();
	final RecommendMoreListActivity.SongListAdapter holder;
	final int page;
	/**
	 * Total read from the first cached record. It stays -1 when no record parsed.
	 */
	int firstTotal = -1;
	
	RecommendMoreRankCacheTask(RecommendMoreListActivity.SongListAdapter holder, int page){
		this.holder = holder;
		this.page = page;
	}

	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<byte[]> contents = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "recommendmorerank.xml"+page);
		if(contents != null && contents.size() > 0){
			try{
				for(int i = 0;i < contents.size();i++){
					RecommendDetailHandler handler = new XmlParser<RecommendDetailHandler>().parse(new RecommendDetailHandler(), contents.get(i));
					List<VideoInfo2> contentList = handler.getRecommends();
					if(i == 0)
						firstTotal = handler.getTotal();
					pages.add(contentList);
				}
			}catch(Exception e){
				e.printStackTrace();
				holder.activity.footLoadState = 0;
			}
		}else{
			holder.activity.footLoadState = 0;
		}
		// Always returns true. Missing or broken cache is reported only through footLoadState 0.
		return true;
	}
	
	@Override
	protected void onPostExecute(Object result){
		// The adapter is cleared here on the UI thread, unless the network load has already succeeded.
		if(holder.activity.loadSucceeded != 1 && !pages.isEmpty())
			holder.activity.adapter.clearSongs();
		for(List<VideoInfo2> content:pages){
			if(content == null || content.size() <= 0){
				holder.activity.footLoadState = 0;
			}else{
				if(holder.activity.loadSucceeded == 1){
					holder.activity.footLoadState = 2;
					break;
				}
				// Every cached page sets page mode to record 0's total. With a total of 50,
				// setPageMode(50) runs once per page, and later load-more checks compare against
				// 50.
				holder.activity.adapter.setPageMode(firstTotal);
				holder.activity.adapter.addSongs(content);
			}
		}
		holder.activity.refreshLoadingState();
		holder.activity.adapter.notifyDataSetChanged();
	}
}
