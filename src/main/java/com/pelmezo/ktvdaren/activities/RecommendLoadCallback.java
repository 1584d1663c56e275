/*
 * Network callback for the recommend tab's class list. onParse parses the XML into items and
 * caches the raw bytes as record 0 of recommend.xml when the list is non-empty. onResponse then
 * sets the adapter's sources with recommendState 1, or sets recommendState 0 with a failure toast
 * when items is null. onResponse and onTimeout both clear activity.loadTask, update the loading
 * state and run onDone.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ClassRecommendHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.ResultInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class RecommendLoadCallback extends AbstractTask {
	List<ResultInfo> items;
	final Runnable onDone;
	final boolean showToast;
	final RecommendTabActivity activity;
	
	RecommendLoadCallback(RecommendTabActivity activity, boolean showToast, Runnable onDone){
		this.activity = activity;
		this.showToast = showToast;
		this.onDone = onDone;
	}
	@Override
	public void onResponse(byte[] t) {
		activity.loadTask = null;
		// Only null counts as failure. An empty parsed list still sets recommendState 1 and
		// replaces the adapter's sources.
		if(items != null){
			activity.recommendState = 1;
			activity.listAdapter.setSources(items);
			if(showToast)
				ToastUtils.showShort(activity, "数据已更新！");
		}else{
			activity.recommendState = 0;
			ToastUtils.showShort(activity, "数据获取失败！");
		}
		activity.updateLoadingState();
		if(onDone != null)
			onDone.run();
	}
	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] t) {
		try{
			ClassRecommendHandler handler = new XmlParser<ClassRecommendHandler>().parse(new ClassRecommendHandler(),t);
			items = handler.getTopClasses();
			if(items != null && items.size() > 0)
				CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "recommend.xml", t, 0);
		}catch(Exception e){
			e.printStackTrace();
			// When the parse throws, items stays null, so onResponse follows with its own failure
			// toast as well.
			activity.recommendState = 0;
			ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_error));
		}
	}
	@Override
	public void onTimeout() {
		activity.loadTask = null;
		// onDone runs directly on the calling thread. The more-list callbacks post theirs instead.
		if(onDone != null)
			onDone.run();
		activity.recommendState = 0;
		activity.updateLoadingState();
		ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_timeout));
	}
}
