/*
 * Handles the blacklist request for the MoreBlacklistActivity list. onParse turns the XML bytes
 * into entries and a server total, and caches the raw response under the user's name. onResponse
 * then applies that result to the adapter, the footer and the no-data hint. onResponse reads what
 * onParse left in entries and totalCount, so it relies on onParse having run first. A parse
 * failure nulls entries, which sends onResponse down its empty or failure path. onTimeout reports
 * the failure instead, and both onResponse and onTimeout post onDone when it is set.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BlackListHandler;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class BlacklistResponseHandler extends AbstractTask {
    /**
     * Server total from the last successful parse; it stays -1 until onParse gets that far.
     */
    private int totalCount = -1;
    final MoreBlacklistActivity.BlacklistAdapter outer;
    // entries 缓存解析后的黑名单数据
    private ArrayList<ActivityItem> entries;
    /**
     * 0 reloads and replaces the whole list, 1 appends another page; the value is also passed on
     * to cacheUserXml.
     */
    final int mode;
    /**
     * Optional callback posted after onResponse or onTimeout; it may be null.
     */
    final Runnable onDone;

    BlacklistResponseHandler(MoreBlacklistActivity.BlacklistAdapter outer, int mode, Runnable onDone) {
        this.outer = outer;
        this.mode = mode;
        this.onDone = onDone;
    }

    @Override
    public void onResponse(byte[] response) {
        // A non-empty parse result is applied according to mode.
        if (null != this.entries && this.entries.size() > 0) {
            // Reload: take the new total, replace every row, hide the footer and hide the no-data
            // hint.
            if (this.mode == 0) {
                this.outer.activity.onStackPop(38);
                this.outer.activity.adapter.setTotalCount(this.totalCount);
                this.outer.activity.adapter.clearItems();
                this.outer.activity.adapter.appendItems(this.entries);
                this.outer.activity.adapter.notifyDataSetChanged();
                ToastUtils.showShort(this.outer.activity, "数据已更新！");
                if (this.outer.activity.footerView != null) {
                    this.outer.activity.footerView.hideAll();
                }

                this.outer.activity.noDataHint.setVisibility(View.GONE);
            } else if (this.mode == 1) {
                // Append only while the server total still covers the new rows. For example, total
                // 40 with 30 shown and 10 new gives 40 >= 40 and appends; 11 new would exceed the
                // total and show the end-of-list state instead.
                if (this.outer.activity.adapter.getTotalCount() >= this.outer.activity.adapter.getDataSize() + this.entries.size()) {
                    this.outer.activity.adapter.appendItems(this.entries);
                    if (this.outer.activity.footerView != null) {
                        this.outer.activity.footerView.hideAll();
                    }
                } else if (this.outer.activity.footerView != null) {
                    this.outer.activity.footerView.showNoMore();
                } else {
                    ToastUtils.showShort(this.outer.activity, "没有更多数据！");
                }

                // 列表停在顶部时才刷新显示
                int index = this.outer.activity.listView.getFirstVisiblePosition();
                // A list with no visible child counts as offset 0.
                int top = this.outer.activity.listView.getChildAt(0) == null ? 0 : this.outer.activity.listView.getChildAt(0).getTop();
                if (index == 0 && top == 0) {
                    this.outer.activity.adapter.notifyDataSetChanged();
            }

            }
        } else if (this.outer.activity.adapter.getTotalCount() == this.outer.activity.adapter.getDataSize()) {
            if (this.mode == 0) {
                this.outer.activity.onStackPop(38);
                this.outer.activity.adapter.setTotalCount(0);
                this.outer.activity.adapter.clearItems();
                this.outer.activity.adapter.notifyDataSetChanged();
                ToastUtils.showShort(this.outer.activity, "当前无数据！");
                if (this.outer.activity.footerView != null) {
                    this.outer.activity.footerView.hideAll();
                }

                this.outer.activity.noDataHint.setVisibility(View.VISIBLE);
            } else if (this.outer.activity.footerView != null) {
                this.outer.activity.footerView.showNoMore();
            } else {
                ToastUtils.showShort(this.outer.activity, "没有更多数据！");
            }
        } else if (this.outer.activity.footerView != null && this.mode == 1) {
            this.outer.activity.footerView.showFailed();
        } else {
            if (this.outer.activity.footerView != null) {
                this.outer.activity.footerView.hideAll();
            }

            ToastUtils.showShort(this.outer.activity, "加载数据失败！");
        }

        // This runs after every branch above, so the loading indicator is taken down whatever the
        // outcome.
        if (this.outer.activity.loadingProgress != null && this.outer.activity.loadingProgress.isLoadingEnabled()) {
            this.outer.activity.loadingProgress.hideLoading();
        }

        // onDone is posted rather than called, so it runs after this callback returns; a
        // no-argument Handler binds to the calling thread's looper.
        if (this.onDone != null) {
            new Handler().post(this.onDone);
        }

    }

    @Override
    @SuppressLint({"ParserError"})
    public void onParse(byte[] response) {
        // Any exception here, from parsing, decoding or the cache write, leaves entries null so
        // onResponse takes its empty or failure path.
        try {
            BlackListHandler handler = (BlackListHandler) new XmlParser<>().parse(new BlackListHandler(), response);
            if (this.entries == null) {
                this.entries = new ArrayList<>();
            } else {
                this.entries.clear();
            }

            this.entries = handler.getBlackList();
            String tempString = new String(response, "UTF-8");
            Log.d("MoreBlack", "tempString=" + tempString);
            int listsize = this.entries.size();
            Log.d("MoreBlack", "listsize" + listsize);
            this.totalCount = handler.getTotalCount();

            // Debug logging only; the parsed data is not changed.
            for (int i = 0; i < listsize; ++i) {
                this.entries.get(i).getTitle();
                Log.d("MoreBlack", "Nick" + i + this.entries.get(i).getTitle());
            }

            // The raw bytes are cached per user under one file name, with mode passed as the last
            // argument; other mode values skip caching.
            if (this.mode == 0) {
                CacheImageUtil.cacheUserXml(this.outer.activity.username, "kongjianblackinfo.xml", response, 0);
            } else if (this.mode == 1) {
                CacheImageUtil.cacheUserXml(this.outer.activity.username, "kongjianblackinfo.xml", response, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.outer.activity.loadingProgress != null && this.outer.activity.loadingProgress.isLoadingEnabled()) {
                this.outer.activity.loadingProgress.showLoadingBriefly("", 0);
            }

            ToastUtils.showShort(this.outer.activity, this.outer.activity.getResources().getString(R.string.network_error));
            this.entries = null;
        }

    }

    /**
     * Timeout path: posts onDone to the main looper, then updates the indicator, footer and toast;
     * entries and the adapter are left unchanged.
     */
    @Override
    public void onTimeout() {
        if (this.onDone != null) {
            (new Handler(Looper.getMainLooper())).post(this.onDone);
        }

        if (this.outer.activity.loadingProgress != null && this.outer.activity.loadingProgress.isLoadingEnabled()) {
            this.outer.activity.loadingProgress.showLoadingBriefly("", 0);
        }

        // An append with a footer marks the footer failed; otherwise the footer is hidden and a
        // timeout toast is shown.
        if (this.outer.activity.footerView != null && this.mode == 1) {
            this.outer.activity.footerView.showFailed();
        } else {
            if (this.outer.activity.footerView != null) {
                this.outer.activity.footerView.hideAll();
            }

            ToastUtils.showShort(this.outer.activity, this.outer.activity.getResources().getString(R.string.network_timeout));
        }

    }


}
