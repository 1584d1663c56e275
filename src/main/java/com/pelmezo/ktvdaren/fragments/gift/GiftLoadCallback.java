/*
 * Applies the result of one gift-page request to GiftFragment2's list, footer and pull-to-refresh
 * state. The field named type holds the page number of the request, because loadGifts passes its
 * page there, so type == 1 marks a first or refreshed page.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class GiftLoadCallback extends ApiRequest2<REntity<List<GoodsEntityV1>>> {
    final int type;
    final GiftFragment2 fragment;

    GiftLoadCallback(GiftFragment2 fragment, RequestSpec spec, int type) {
        super(spec);
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void handleSuccess(REntity<List<GoodsEntityV1>> t) {
        List<GoodsEntityV1> data = t.getData();
        // first page: replace the current list
        if (type == 1) {
            fragment.gifts.clear();
            fragment.listView.onRefreshComplete();
        }
        // Only a non-empty page advances the page counter; null data shows the failure footer, and
        // an empty list shows the no-more state.
        if (data != null && data.size() > 0) {
            fragment.gifts.addAll(data);
            fragment.adapter.notifyDataSetChanged();
            fragment.incrementPage();
            fragment.footerView.hideAll();
        } else if (data == null) {
            fragment.footerView.showFailed();
        } else {
            fragment.footerView.showNoMore();
        }
    }

    @Override
    public void handleError(VolleyError error, boolean networkError) {
        if (null != fragment.footerView) {
            fragment.footerView.showFailed();
        }
        if (null != fragment.listView) {
            // On any error the refresh indicator is stopped, whatever the page, and the page
            // counter is unchanged, so a retry asks for the same page.
            fragment.listView.onRefreshComplete();
        }
        ToastUtils.showShort(fragment.context, "数据加载失败 ");
    }

}
