/*
 * Loads one page of a user's works for NewKongJianTabAty. onParse runs first on the raw reply: it
 * stores the parsed VideoInfo list in entries and, on page 1, the total in activity.songCount, and
 * when woStatus is 1 it caches page 1 to kongjianmessage.xml. onResponse then uses those values to
 * replace or extend feedAdapter, pick the pull mode and footer state, hide loading and post the
 * optional callback. onTimeout resets the count and shows the failure UI. The activity's page
 * number decides throughout whether the list is replaced or extended.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicListHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.VideoInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RoomDataCallback extends AbstractTask
{
    final NewKongJianTabAty activity;
    /**
     * Optional task posted after a response or a timeout; it may be null.
     */
    final Runnable callback;
    /**
     * Written by onParse and read by onResponse; it is null after a parse exception, which
     * onResponse treats as a failed load.
     */
    private List<VideoInfo> entries;

    RoomDataCallback(NewKongJianTabAty aty, Runnable runnable) {
        activity = aty;
        callback = runnable;
    }

    @Override
    public void onResponse(byte[] buffer) {
        activity.listView.onRefreshComplete();

        if (activity.getPage() == 1)
            activity.setZupopinCount(activity.songCount);

        // Check for loading failure
        if (activity.songCount == -1 || entries == null) {
            // A failed first page clears the list and shows the error view; on later pages the
            // items already shown stay and only the pull mode changes to 2.
            if (activity.getPage() == 1) {
                activity.feedAdapter.clearItems();
                activity.feedAdapter.notifyDataSetChanged();
                activity.showLoadError();
            } else {
                activity.setPullMode(2);
            }
        } else {
            if (entries.size() > 0) {
                activity.footerStatusCode = 0;

                if (activity.getPage() == 1) {
                    activity.setZupopinCount(activity.songCount);
                    activity.feedAdapter.setTotalCount(activity.songCount);
                    activity.feedAdapter.clearItems();
                }
                activity.feedAdapter.addItems(entries);
                activity.feedAdapter.notifyDataSetChanged();

                // More pages remain while the adapter holds fewer items than the total: with
                // songCount 45 and 20 items shown, pull mode 0 is set and countSongPage runs,
                // while at 45 of 45 the footer shows no more.
                if (activity.feedAdapter.getCount() < activity.songCount) {
                    activity.setPullMode(0);
                    activity.footerLoadView.hideAll();
                    activity.countSongPage();
                } else {
                    activity.setPullMode(3);
                    activity.footerLoadView.showNoMore();
                }
            }
            // Check for empty list
            else if (activity.getPage() == 1) {
                // An empty first page sets the total to 0 and footer status 2, but the footer view
                // is made visible only when tabIndex is 0.
                activity.feedAdapter.setTotalCount(0);
                activity.feedAdapter.clearItems();
                activity.feedAdapter.notifyDataSetChanged();
                if (activity.tabIndex == 0)
                    activity.footerStatusView.setVisibility(View.VISIBLE);
                activity.footerStatusCode = 2;
                activity.footerStatusView.setStatus(2);
            } else {
                // When a later page comes back empty, a toast is used if there is no footer view;
                // otherwise the footer shows no more.
                if (activity.footerLoadView == null) {
                    activity.showToast("没有更多的数据！");
                } else {
                    activity.setPullMode(3);
                    activity.footerLoadView.showNoMore();
                }
            }
        }

        if (activity.loadingProgress != null)
            activity.loadingProgress.hideLoading();

        // new Handler() binds to the calling thread's looper, so this post needs onResponse to run
        // on a thread that has one.
        if (callback != null)
            new Handler().post(callback);

        // When woStatus is 2 and the shown user differs from selfUserId, the follow state is
        // restored from the header's user info and the included layout is shown only to
        // non-guests; otherwise the resident service, if bound, is asked for a friend update.
        if (2 == activity.woStatus
                && activity.selfUserId != activity.userId) {
            activity.setAttentionState(activity.personalInfoView.getCommonUserInfoEntity().getAttentionState());
            if (AccountManager.getInstance().getState() == AccountManager.AccountState.GUEST)
                activity.includedLayout.setVisibility(View.INVISIBLE);
            else
                activity.includedLayout.setVisibility(View.VISIBLE);
        } else {
            KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication)activity.getApplication()).getResidentService();
            if (binder != null)
                binder.requestFriendUpdate();
        }
    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] buffer) {
        try {
            UserMusicListHandler helper = new XmlParser<UserMusicListHandler>().parse(
                    new UserMusicListHandler(), buffer);

            if (entries == null)
                entries = new ArrayList<>();
            else
                entries.clear();

            entries = helper.getMusicList();

            // Only the first page sets the total; later pages keep the value from page 1.
            if (activity.getPage() == 1)
                activity.songCount = helper.getTotal();

            if (entries != null) {
                // Only page 1 is cached, and only when woStatus is 1; LoadLocalCacheTask reads
                // this file back on the next start.
                if (1 == activity.woStatus) {
                    if (activity.getPage() == 1) {
                        CacheImageUtil.cacheUserXml(activity.selfName, "kongjianmessage.xml", buffer, 0);
                    } else if (activity.getPage() > 1) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            entries = null;
        }
    }

    @Override
    public void onTimeout() {
        activity.listView.onRefreshComplete();
        activity.setZupopinCount(0);
        Logger2.log("NewKongJianTabAtyTag", "网络超时");
        if (callback != null) {
            // Unlike onResponse, the timeout path posts its work to the main looper explicitly.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(callback);
        }
        // The loading view is not hidden here; SearchRefreshRunnable calls showLoadingBriefly on
        // it from the main thread.
        if (activity.loadingProgress != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new SearchRefreshRunnable(this));
        }

        // A later page with a footer only marks the footer as failed; otherwise the whole screen
        // shows the network error and a toast.
        if (activity.getPage() > 1 && activity.footerLoadView != null) {
            activity.setPullMode(2);
            activity.footerLoadView.showFailed();
        } else {
            activity.showNetError();
            if (activity.footerLoadView != null) {
                activity.setPullMode(0);
                activity.footerLoadView.hideAll();
            }
            activity.showToast(activity.getResources().getString(R.string.network_error));
        }
    }
}
