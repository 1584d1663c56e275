/*
 * Fills the recommend tab's list from cached recommend.xml records. doInBackground parses every
 * record into pages and sets rankingState to 1, or to 0 when there is no cache or a parse throws.
 * onPostExecute applies pages in order, so a later non-empty page replaces an earlier one. It
 * stops as soon as recommendState shows the network list has arrived.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ClassRecommendHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.ResultInfo;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RecommendCacheLoadTask extends CompatAsyncTask {
	final RecommendTabActivity activity;
	List<List<ResultInfo>> pages = new ArrayList<List<ResultInfo>>();
	
	RecommendCacheLoadTask(RecommendTabActivity activity){
		this.activity = activity;
	}
	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<byte[]> contents = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "recommend.xml");
		boolean success = (contents != null && contents.size() > 0);
		if(success){
			try{
				for(int i = 0;i < contents.size();i++){
					ClassRecommendHandler handler = new XmlParser<ClassRecommendHandler>().parse(new ClassRecommendHandler(),contents.get(i));
					List<ResultInfo> infoList = handler.getTopClasses();
					pages.add(infoList);
				}
			}catch(Exception e){
				e.printStackTrace();
				// Pages parsed before the failing record stay in pages, and onPostExecute still
				// applies them.
				success = false;
			}
		}
		activity.rankingState = success?1:0;
		return success;
	}
	@Override
	protected void onPostExecute(Object result){
		if(pages != null){
			for(List<ResultInfo> content:pages){
				if(content == null || content.size() <= 0){
					activity.rankingState = 0;
				}else{
					// recommendState 1 is set by RecommendLoadCallback once network data is shown.
					// The cache is then skipped and rankingState becomes 2.
					if(activity.recommendState == 1){
						activity.rankingState = 2;
						break;
					}
					activity.listAdapter.setSources(content);
				}
			}
			activity.updateLoadingState();
			activity.listAdapter.notifyDataSetChanged();
		}else{
			activity.rankingState = 0;
		}
	}
}
