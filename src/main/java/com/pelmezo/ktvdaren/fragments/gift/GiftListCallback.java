/*
 * Handles the response to one page request of the gift list by updating GiftFragment's shared
 * list, adapter, page counter, footer and pull-to-refresh state. A successful page is appended and
 * advances the page, while an error marks the footer failed and shows a toast.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.PresentEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

/**
 * 礼物列表回调
 */
class GiftListCallback extends ApiRequest2<REntity<List<PresentEntity>>> {
    final GiftFragment owner;
    /**
     * The page number at dispatch time; only 1 has a special meaning.
     */
    final int pageIndex;

    GiftListCallback(GiftFragment owner, RequestSpec requestSpec, int pageIndex) {
        super(requestSpec);
        this.owner = owner;
        this.pageIndex = pageIndex;
    }

    @Override
    public void handleSuccess(REntity<List<PresentEntity>> result) {
        List<PresentEntity> presents = result.getData();
        // A first-page response replaces the list instead of appending to it and ends the
        // pull-to-refresh animation.
        if (pageIndex == 1) {
            owner.presents.clear();
            owner.listView.onRefreshComplete();
        }
        // Only a non-empty page advances currentPage, so the next request repeats the same number.
        // Null data shows the failed footer, and an empty list shows no-more.
        if (presents != null && presents.size() > 0) {
            owner.presents.addAll(presents);
            owner.adapter.notifyDataSetChanged();
            owner.nextPage();
            owner.footerView.hideAll();
        } else {
            if (presents == null) {
                owner.footerView.showFailed();
            } else {
                owner.footerView.showNoMore();
            }
        }
    }

    @Override
    public void handleError(VolleyError error, boolean fromCache) {
        // Null checks let an error arriving without the views still show the toast.
        if (owner.footerView != null)
            owner.footerView.showFailed();
        if (owner.listView != null)
            owner.listView.onRefreshComplete();
        ToastUtils.showShort(owner.context, "数据加载失败 ");
    }
}
