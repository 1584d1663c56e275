/*
 * Handles one page of the presents grid. A page-1 response first empties PresentDisplayAty's list
 * and ends pull-to-refresh. A non-empty result is then appended, the adapter is notified, the page
 * is advanced and the footer hidden. An empty result marks the footer as having no more.
 */
package com.pelmezo.ktvdaren.intergral;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.PresentEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class PresentListCallback extends ApiRequest2<REntity<List<PresentEntity>>> {
	final PresentDisplayAty owner;
	final int requestPage;
	
	PresentListCallback(PresentDisplayAty activity, RequestSpec requestSpec, int page) {
		super(requestSpec);
		this.owner = activity;
		this.requestPage = page;
	}

	@Override
	public void handleSuccess(REntity<List<PresentEntity>> response) {
		final List<PresentEntity> presents = response.getData();
    if(this.requestPage == 1) {
      owner.presents.clear();
      owner.adapter.notifyDataSetChanged();
      owner.listView.onRefreshComplete();
    }

    if(null != presents && presents.size() > 0) {
      owner.presents.addAll(presents);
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
    // The failed footer lets a footer tap, or the next scroll past the headers, retry the same
    // page.
    if(null != owner.footerView) {
      owner.footerView.showFailed();
    }
    if(null != owner.listView) {
    	owner.listView.onRefreshComplete();
    }
    ToastUtils.showShort(owner.getBaseContext(), "数据加载失败 ");
	}
}
