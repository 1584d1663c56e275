/*
 * Handles one network load of the hot-music list, for either a pull-down refresh (type 0) or a
 * load-more (type 1). onParse turns the XML body into entities and caches the raw bytes under the
 * type. onResponse reads what onParse left in musicEntities and parsed to update the adapter and
 * footer. It sets the activity's refreshState to 1 on success or 0 on failure, which RenqiLoadTask
 * reads to stop adding cached data. Every outcome, including onTimeout, ends by clearing the
 * activity's loading flag.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.HotMusicRootEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;

class RenqiDataCallback extends AbstractTask {
    final RenqiTabActivity.HotMusicAdapter adapter;
	final int refreshType;
	final Runnable onDoneAction;
	/**
	 * True once the parser reports the body was read, even when it held no entries; this separates
	 * an empty page from a failed parse.
	 */
	private boolean parsed = false;
	private ArrayList<HotMusicEntity> musicEntities;

	RenqiDataCallback(RenqiTabActivity.HotMusicAdapter adapter, int type,
			Runnable terminator) {
		this.adapter = adapter;
		this.refreshType = type;
		this.onDoneAction = terminator;
	}

	@Override
	public void onResponse(byte[] data) {
        // A null or empty batch is handled in four ways. A parsed type 1 means the end of the
        // list. A parsed type 0 just hides the footer. An unparsed type 1 shows the footer's
        // failed state. An unparsed type 0 marks the refresh as failed and toasts.
        if (musicEntities == null || musicEntities.size() <= 0) {
			if (parsed) {
				if (refreshType == 1) {
					adapter.activity.footerView.showNoMore();
					ToastUtils.showShort(adapter.activity, "没有更多数据！");
				} else
					adapter.activity.footerView.hideAll();
			} else if (refreshType == 1)
				adapter.activity.footerView.showFailed();
			else {
                adapter.activity.refreshState = 0;
				adapter.activity.footerView.hideAll();
				ToastUtils.showShort(adapter.activity, "加载数据失败！");
			}
		} else {
            // Marking success here lets RenqiLoadTask stop appending cached lists that would
            // otherwise mix with the fresh ones.
            adapter.activity.refreshState = 1;
			if (this.refreshType == 0) {  //下拉刷新
				adapter.activity.adapter.clearItems();
				adapter.activity.adapter.appendItems(musicEntities);
				ToastUtils.showShort(adapter.activity, "数据已更新！");
				if (adapter.activity.footerView != null) {
					adapter.activity.footerView.hideAll();
				}
            } else if (this.refreshType == 1) {  //上拉加载更多
			      adapter.activity.adapter.appendItems(musicEntities);
                if (adapter.activity.footerView != null)
                    adapter.activity.footerView.hideAll();
			}
			adapter.activity.adapter.notifyDataSetChanged();
			// Releases the batch once the adapter holds it, so this callback keeps no reference to
			// the items.
			musicEntities = null;
		}
        adapter.activity.updateLoadingState();
        // The done action, such as RenqiRefreshDoneRunnable for a pull-down, is posted through the
        // activity's handler rather than run inline.
        if (onDoneAction != null)
            adapter.activity.handler.post(onDoneAction);
        adapter.activity.onLoadingChanged(false);
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] data) {
		try {
			XmlListParser xmlListParser = new XmlListParser(
					HotMusicRootEntity.class, data);
			musicEntities = (ArrayList<HotMusicEntity>) xmlListParser
					.getEntities();
			// Set before the emptiness check, so an empty but well-formed reply still counts as
			// parsed in onResponse.
			parsed = xmlListParser.isParsed();
			if (musicEntities != null && musicEntities.size() > 0) {
				// Only non-empty results are written to the offline file; the last argument
				// carries the refresh type, 0 for a refresh and 1 for a load-more page.
				if (refreshType == 0)
                    CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir,
                            "guangchangrenqiinfo.xml", data, 0);
                else if (refreshType == 1)
                    CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir,
                            "guangchangrenqiinfo.xml", data, 1);
            }
        } catch (Exception e) {
			e.printStackTrace();
            // Any parse or cache-write exception marks the refresh as failed, toasts a network
            // error, clears the loading flag and drops the adapter's musicList.
            adapter.activity.refreshState = 0;
            ToastUtils.showShort(adapter.activity,
                    adapter.activity.getResources().getString(R.string.network_error));
            adapter.activity.onLoadingChanged(false);
			adapter.musicList = null;
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log(RenqiTabActivity.TAG, "网络超时");

		// Posted first so a pull-down indicator is stopped even on timeout.
		if (onDoneAction != null)
			adapter.activity.handler.post(onDoneAction);

		adapter.activity.refreshState = 0;
		adapter.activity.updateLoadingState();

        // A load-more timeout shows the footer's failed state with no toast; any other timeout
        // hides the footer and toasts the timeout text.
        if (adapter.activity.footerView != null && this.refreshType == 1)
			adapter.activity.footerView.showFailed();
		else {
            if (adapter.activity.footerView != null)
                adapter.activity.footerView.hideAll();
			ToastUtils
					.showShort(
							adapter.activity,
                            adapter.activity.getResources().getString(R.string.network_timeout));
        }
        adapter.activity.onLoadingChanged(false);
	}
}
