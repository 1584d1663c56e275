/*
 * Turns one album-list reply into list updates for PhotoAlbumAllActivity2. It either replaces the
 * adapter contents (mode 0) or appends a page (mode 1). onParse fills the private items list and
 * nextCursor through activity.parseAlbumList, and onResponse reads that state, so it relies on
 * onParse having run for the same reply. Non-empty, empty and missing results each take their own
 * branch, and then the loading overlay is hidden and onFinished is posted to the activity's
 * handler. onTimeout also posts onFinished and reports the failure through the footer or a toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.AlbumCache;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;

class AlbumListResponseHandler extends AbstractTask {
    final PhotoAlbumAllActivity2 activity;
    // 0: refresh, 1: load more
    final int mode;
    /**
     * Optional completion callback, posted to the activity's handler on response and on timeout.
     */
    final Runnable onFinished;
    private ArrayList<AlbumHolder> items;
    /**
     * Taken from element 0 of the parse result, and -1 until a parse stores one. On refresh it
     * becomes the adapter's total count, which later load-more pages are checked against.
     */
    private int nextCursor = -1;

    AlbumListResponseHandler(final PhotoAlbumAllActivity2 activity, final int mode, final Runnable onFinished) {
        this.activity = activity;
        this.mode = mode;
        this.onFinished = onFinished;
    }

    @Override
    public void onResponse(byte[] data) {
        if (items != null && items.size() > 0) {
            if (mode == 0) {
                activity.showContent();
                activity.loadedCount = items.size();
                activity.adapter.setTotalCount(nextCursor);
                // headerCount was written by onParse only for this non-empty refresh.
                activity.adapter.setSelectedPhotoIndex(activity.headerCount);
                activity.adapter.clearItems();
                activity.adapter.addItems(items);
                activity.adapter.notifyDataSetChanged();
                if (activity.footerView != null) {
                    activity.footerView.hideAll();
                }
            } else if (mode == 1) {
                // Appends only while the page still fits under the known total. With total 50 and
                // 40 rows shown, 10 new rows pass (50 >= 50), but 11 are refused and the footer or
                // a toast reports no more data.
                if (activity.adapter.getTotalCount() >= activity.adapter.getDataSize() + items.size()) {
                    activity.showContent();
                    activity.addLoadedCount(items.size());
                    activity.adapter.addItems(items);
                    if (activity.footerView != null) {
                        activity.footerView.hideAll();
                    }
                } else {
                    if (activity.footerView != null) {
                        activity.footerView.showNoMore();
                    } else {
                        ToastUtils.showShort(activity, "没有更多数据！");
                    }
                }

                // The adapter is notified here only when the list sits at its very top, meaning
                // the first visible row is 0 and its top edge is at 0.
                int childPos = activity.listView.getFirstVisiblePosition();
                int child = activity.listView.getChildAt(0).getTop();

                if (childPos == 0
                        && child == 0)
                    activity.adapter.notifyDataSetChanged();
                // EnableLoadMoreRunnable sets this flag before its load, and it is cleared after
                // one save so later pages are not cached.
                if (activity.cacheAfterLoadMore) {
                    AlbumCache.loadAlbums(activity.adapter == null ? null : activity.adapter.getItems());
                    activity.cacheAfterLoadMore = false;
                }
            }

            // Dropping the list makes the next onParse allocate a new one rather than clear this
            // one. A repeated onResponse without a parse falls to the failure toast.
            items = null;
        } else if (items != null && items.size() == 0) {
            if (activity.footerView != null) {
                // An empty page acts only when a footer exists. On refresh it empties the list,
                // and on load-more it shows no more data only when the total equals the row count.
                if (mode == 1 && activity.adapter.getTotalCount() == activity.adapter.getDataSize()) {
                    activity.footerView.showNoMore();
                } else if (mode == 0) {
                    activity.adapter.clearItems();
                    activity.adapter.notifyDataSetChanged();
                    activity.footerView.hideAll();
                }
            }
        } else {
            // items is null when no parse produced a list.
            ToastUtils.showShort(activity, "加载数据失败！");
        }

        // Runs on every outcome, so the loading overlay is always taken down.
        if (activity.loadingView != null && activity.loadingView.isLoadingEnabled()) {
            activity.loadingView.hideLoading();
        }
        // Posted rather than run inline, so the callback runs through the handler after this
        // method returns.
        if (onFinished != null)
            activity.handler.post(onFinished);
    }

    @SuppressLint("ParserError")
    @Override
    public void onParse(byte[] data) {
        try {
            // Reuses the held list when there is one; onResponse sets it to null after a non-empty
            // success.
            if (items == null) {
                items = new ArrayList<AlbumHolder>();
            } else {
                items.clear();
            }

            int[] result = activity.parseAlbumList(items, data);

            nextCursor = result[0];
            // Load-more pages and empty refreshes leave headerCount unchanged.
            if (items != null && items.size() > 0 && mode == 0) {
                activity.headerCount = result[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.loadingView != null && activity.loadingView.isLoadingEnabled()) {
                activity.loadingView.showLoadingBriefly("", 0);
            }
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onTimeout() {
        // Posted first, so the caller's completion runs on timeouts as well.
        if (onFinished != null)
            activity.handler.post(onFinished);
        if (activity.loadingView != null && activity.loadingView.isLoadingEnabled()) {
            activity.loadingView.showLoadingBriefly("", 0);
        }
        // A load-more timeout is shown on the footer. Refresh timeouts, and any timeout without a
        // footer, hide the footer and show a timeout toast.
        if (activity.footerView != null && mode == 1) {
            activity.footerView.showFailed();
        } else {
            if (activity.footerView != null) {
                activity.footerView.hideAll();
            }
            ToastUtils.showShort(activity, activity.getResources().getString(
                    R.string.network_timeout));
        }
    }
}
