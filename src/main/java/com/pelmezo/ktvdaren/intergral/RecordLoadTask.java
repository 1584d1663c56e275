/*
 * Turns one page of received-present records from the server into detail rows for the record
 * adapter, then updates the detail activity's list, loading spinner and footer. On success each
 * record is copied field by field into an IntegralReciveDetailInfoEntity marked with the
 * activity's user id. On failure the footer shows the failed state and a short toast appears. Both
 * paths stop the pull-to-refresh indicator only in mode 0, and both run the optional task last.
 */
package com.pelmezo.ktvdaren.intergral;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.IntegralReciveDetailInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.ReceivedPresentRecordEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of who gave this gift to the user into the record list. Mode 0 replaces the list
 * with page 1, mode 1 appends the next page. The task, when given, runs after the page has arrived
 * or failed.
 */
class RecordLoadTask extends ApiRequest2<REntity<List<ReceivedPresentRecordEntity>>> {
	final IntegralReciveDetailAty.RecordAdapter adapter;
	final int mode;
	final Runnable task;

	RecordLoadTask(IntegralReciveDetailAty.RecordAdapter adapter, RequestSpec spec, int mode, Runnable task) {
		super(spec);
		this.adapter = adapter;
		this.mode = mode;
		this.task = task;
	}

	@Override
	public void handleSuccess(REntity<List<ReceivedPresentRecordEntity>> response) {
		// The activity is reached through the adapter, so both callbacks work on the adapter's
		// owner.
		IntegralReciveDetailAty owner = adapter.owner();
		List<ReceivedPresentRecordEntity> records = response.getData();
		List<IntegralReciveDetailInfoEntity> infos = new ArrayList<IntegralReciveDetailInfoEntity>();
		// A null data list is handled as an empty page, which then shows the no-more footer.
		if (records != null) {
			for (ReceivedPresentRecordEntity record : records) {
				IntegralReciveDetailInfoEntity info = new IntegralReciveDetailInfoEntity();
				info.setRecuserid(owner.userId);
				info.setGiftid(record.getGiftid());
				info.setGiveuserid(record.getGiveuserid());
				info.setUserNick(record.getGiveusernick());
				info.setHeadPath(record.getGiveheader());
				info.setGiftcount(record.getGifttotal());
				info.setAddtime(record.getGivedate());
				info.setHesay(record.getHesay());
				infos.add(info);
			}
		}
		// The list is cleared only after the reply has arrived, so a failed refresh leaves the old
		// rows on screen.
		if (mode == 0) {
			adapter.clearRecords();
			owner.listView.onRefreshComplete();
		}
		owner.loadingProgress.hideLoading();
		adapter.addRecords(infos);
		// A page with fewer than 30 rows, e.g. 12, is taken as the last page; a full page of 30
		// hides the footer so another page can be requested.
		if (infos.size() < 30) {
			owner.footerView.showNoMore();
		} else {
			owner.footerView.hideAll();
		}
		adapter.notifyDataSetChanged();
		if (task != null) {
			task.run();
		}
	}

	@Override
	public void handleError(VolleyError error, boolean isSessionError) {
		IntegralReciveDetailAty owner = adapter.owner();
		if (mode == 0) {
			owner.listView.onRefreshComplete();
		}
		owner.loadingProgress.hideLoading();
		owner.footerView.showFailed();
		ToastUtils.showShort(owner, "数据加载失败");
		if (task != null) {
			task.run();
		}
	}
}
