/*
 * Loads one page of a user's attention or fans list into the activity's FansAdapter. onParse runs
 * the XML through AttentionFansHandler and keeps the list and total in fields. In viewMode 1 it
 * also caches the raw XML under a file chosen by activityStatus. onResponse then uses those fields
 * to replace (loadType 0) or extend (loadType 1) the adapter's items and to set the footer to
 * hidden, no-more or failed. onResponse hides the loading view and onTimeout flashes it, and both
 * post the optional callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.AttentionFansHandler;
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class DataLoadHandler extends AbstractTask
{
    /**
     * Stays -1 until a reply's total is parsed. Only a first-page load (loadType 0) copies it into
     * the adapter.
     */
    private int totalCount = -1;
    private ArrayList<UserDetail> dataList;
    /**
     * Every piece of activity state is reached through this adapter's activity field.
     */
    final AttentionFansTabActivity.FansAdapter holder;
    /**
     * 0 replaces the list with the first page and 1 appends the next page; any other value adds no
     * items.
     */
    final int loadType;
    /**
     * Optional; it may be null.
     */
    final Runnable callback;

    DataLoadHandler(AttentionFansTabActivity.FansAdapter holder, int loadType, Runnable callback)
    {
        this.holder = holder;
        this.loadType = loadType;
        this.callback = callback;
    }

    @Override
    public void onResponse(byte[] xmlString)
    {
        // dataList is null after a parse failure and may be empty; both cases take the no-data
        // branch below.
        if (null != dataList && dataList.size() > 0)
        {
            if (loadType == 0)
            {
                // The adapter keeps the server total here.
                holder.activity.adapter.setTotalCount(totalCount);
                holder.activity.adapter.clearItems();
                holder.activity.adapter.addItems(dataList);
                holder.activity.adapter.notifyDataSetChanged();

                if (null != holder.activity.footerView) {
                    holder.activity.footerView.hideAll();
                }
            }
            else if (loadType == 1)
            {
                // The comparison uses the total stored by the last first-page load. For example,
                // with a total of 25 and 20 items shown, a 5-item page gives 25 ≥ 25 and is added.
                // A 10-item page gives 30 > 25, so the footer shows no-more and that page is
                // dropped.
                if (holder.activity.adapter.getTotalCount() >= holder.activity.adapter.size() + dataList.size())
                {
                    holder.activity.adapter.addItems(dataList);
                    if (null != holder.activity.footerView)
                    {
                        holder.activity.footerView.hideAll();
                    }
                }
                else
                {
                    if (null != holder.activity.footerView)
                    {
                        holder.activity.footerView.showNoMore();
                    }
                }

                int curFirstIndex = holder.activity.listView.getFirstVisiblePosition();
                Logger2.log("AttentionFansTabActivityLOG", "curFirstIndex = " + curFirstIndex);

                View firstChild = holder.activity.listView.getChildAt(0);
                int curOffset = firstChild.getTop();
                Logger2.log("AttentionFansTabActivityLOG", "curOffset = " + curOffset);

                // 列表停在顶部时才刷新，避免跳动
                if (curFirstIndex == 0 && curOffset == 0)
                {
                    holder.activity.adapter.notifyDataSetChanged();
                }
            }
        }
        else
        {
            // Nothing was received. If the adapter already holds its full total (for example a
            // total of 20 with 20 items), this is the end of the list rather than an error.
            if (holder.activity.adapter.getTotalCount() == holder.activity.adapter.size())
            {

                // An empty first page clears the list and shows the no-data toast.
                if (loadType == 0)
                {
                    ToastUtils.showShort(holder.activity, "当前无数据！");
                    if(holder.activity.footerView != null) {
                        holder.activity.footerView.hideAll();
                    }
                    holder.activity.adapter.clearItems();
                    holder.activity.adapter.notifyDataSetChanged();
                }
                else
                {
                    if (null != holder.activity.footerView)
                    {
                        holder.activity.footerView.showNoMore();
                    }
                }
            }
            else
            {
                // Otherwise the load failed. A next-page load puts the footer in its failed state;
                // any other case hides the footer and shows the failure toast.
                if (null != holder.activity.footerView && loadType == 1)
                {
                    holder.activity.footerView.showFailed();
                }
                else
                {
                    if (null != holder.activity.footerView)
                    {
                        holder.activity.footerView.hideAll();
                    }
                    ToastUtils.showShort(holder.activity, "加载数据失败！");
                }
            }
        }

        if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled())
        {
            holder.activity.loadingView.hideLoading();
        }

        if (callback != null)
        {
            // new Handler() binds to the calling thread's looper, so that thread must have a
            // Looper. The callback runs there after this method returns.
            new Handler().post(callback);
        }

        // 刷新上一个页面
        if(holder.activity.activityStatus == 0) {
            if (holder.activity.getParent() != null) {
                ((RelationActivityGroup) holder.activity.getParentGroup()).setRelationCount(holder.activity.adapter
                    .getTotalCount());
                RelationActivityGroup.needRefresh=true;
            }
        }

    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] xmlString)
    {
        try
        {

            XmlParser<AttentionFansHandler> parser = new XmlParser<AttentionFansHandler>();
            AttentionFansHandler handler = parser.parse(new AttentionFansHandler(), xmlString);
            if (null == dataList)
            {
                dataList = new ArrayList<UserDetail>();
            }
            else
            {
                dataList.clear();
            }
            dataList = handler.getFans();
            totalCount = handler.getTotal();

            // Caching needs viewMode 1 and either some items or a non-negative total. For example,
            // an empty list with a total of 0 is still cached.
            if (holder.activity.viewMode == 1 && (null != dataList && 0 < dataList.size() || 0 <= totalCount))
            {
                // Status 0 writes the attention file and status 1 writes the fans file. The last
                // argument is the loadType; a loadType other than 0 or 1 caches nothing.
                if (holder.activity.activityStatus == 0)
                {
                    if (loadType == 0)
                    {
                        CacheImageUtil.cacheUserXml(holder.activity.userName,
                            "kongjianattentioninfo.xml", xmlString, 0);
                    }
                    else if (loadType == 1)
                    {
                        CacheImageUtil.cacheUserXml(holder.activity.userName,
                            "kongjianattentioninfo.xml", xmlString, 1);
                    }
                }
                else if (holder.activity.activityStatus == 1)
                {
                    if (loadType == 0)
                    {
                        CacheImageUtil.cacheUserXml(holder.activity.userName,
                            "kongjianfansinfo.xml", xmlString, 0);
                    }
                    else if (loadType == 1)
                    {
                        CacheImageUtil.cacheUserXml(holder.activity.userName,
                            "kongjianfansinfo.xml", xmlString, 1);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On a parse failure the loading view flashes, a network-error toast appears and
            // dataList is set to null, so onResponse takes the no-data branch.
            if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled())
            {
                holder.activity.loadingView.showLoadingBriefly("", 0);
            }
            ToastUtils.showShort(holder.activity, holder.activity.getResources().getString(R.string.network_error));
            dataList = null;
        }
    }

    @Override
    public void onTimeout()
    {
        Logger2.log("AttentionFansTabActivityLOG", "网络超时");
        if (callback != null)
        {
            // Unlike onResponse, this posts the callback to the main looper, so it runs on the UI
            // thread whichever thread reports the timeout.
            new Handler(Looper.getMainLooper()).post(callback);
        }

        if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled())
        {
            holder.activity.loadingView.showLoadingBriefly("", 0);
        }

        // A next-page timeout only marks the footer as failed. Otherwise the footer is hidden and
        // the timeout toast is shown.
        if (null != holder.activity.footerView && loadType == 1)
        {
            holder.activity.footerView.showFailed();
        }
        else
        {
            if (null != holder.activity.footerView)
            {
                holder.activity.footerView.hideAll();
            }
            ToastUtils.showShort(holder.activity, holder.activity.getResources()
                .getString(R.string.network_timeout));
        }
    }
}
