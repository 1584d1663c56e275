/*
 * Handles each records page for ReceivedPresentDetailAty. A non-empty result is appended, the
 * adapter is notified, the page is advanced and the footer hidden. An empty result marks the
 * footer as having no more. It never clears the list, because records pages are only ever
 * appended.
 */
package com.pelmezo.ktvdaren.intergral;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.ReceivedPresentRecordEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class RecordListCallback extends ApiRequest2<REntity<List<ReceivedPresentRecordEntity>>> {
	final ReceivedPresentDetailAty owner;
	
	RecordListCallback(ReceivedPresentDetailAty activity, RequestSpec requestSpec) {
		super(requestSpec);
		this.owner = activity;
		
	}

	@Override
	public void handleSuccess(REntity<List<ReceivedPresentRecordEntity>> response) {
		final List<ReceivedPresentRecordEntity> records = response.getData();
		if(null != records && records.size() > 0) {
			owner.records.addAll(records);
			owner.adapter.notifyDataSetChanged();
			owner.incrementPage();
			if(null != owner.footerView) {
				owner.footerView.hideAll();
			}
		} else {
			if(null != owner.footerView) {
				owner.footerView.showNoMore();
			}
		}
	}

	@Override
	public void handleError(VolleyError error, boolean cancelled) {
		// Failure shows a toast and a failed footer, which a footer tap can then retry.
		ToastUtils.showShort(owner.getBaseContext(), "获取数据失败");
		if(null != owner.footerView) {
			owner.footerView.showFailed();
		}
	}
}
