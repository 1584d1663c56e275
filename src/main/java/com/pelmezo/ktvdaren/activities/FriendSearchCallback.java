/*
 * Handles one friend-search request for FriendsSearchTabActivity. onParse turns the XML body into
 * a ChatUser list plus a total. onResponse applies them to the shared searchAdapter by mode: 0
 * replaces the result list and 1 appends a further page. The adapter's pageIndex field holds the
 * server total, and later pages are checked against it to detect the end. Both onResponse and
 * onTimeout schedule finishAction, and failures show a brief failure message on the loading
 * indicator.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.EverybodyListHandler;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class FriendSearchCallback extends AbstractTask
{
    final FriendsSearchTabActivity.SearchResultAdapter owner;

    final int mode;
    /**
     * Stays -1 until a parse succeeds; onResponse passes it to setPageIndex only in mode 0.
     */
    private int total = -1;
    final Runnable finishAction;

    private ArrayList<ChatUser> results;

    FriendSearchCallback(FriendsSearchTabActivity.SearchResultAdapter owner, int mode, final Runnable finishAction)
    {
        this.owner = owner;
        this.mode = mode;
        this.finishAction = finishAction;
    }

    @Override
    public void onParse(byte[] entity)
    {
        // If parse throws, results keeps its previous value (null for a new callback), so
        // onResponse falls into the empty-result branch.
        try
        {
            XmlParser<EverybodyListHandler> parser = new XmlParser<EverybodyListHandler>();
            EverybodyListHandler handler = parser.parse(new EverybodyListHandler(), entity);
            if (results == null)
            {
                results = new ArrayList<ChatUser>();
            }
            else
            {
                results.clear();
            }
            results = handler.getAccounts();
            total = handler.getTotal();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new FriendSearchNoopTask(this));
            if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
            {
                owner.activity.loadingProgress.showLoadingBriefly("搜索失败！", 0);
            }
        }
    }

    @Override
    public void onResponse(byte[] content)
    {
        if (results != null && results.size() > 0)
        {
            if (mode == 0)
            {
                // New search: the total goes into pageIndex, the list is replaced, and the adapter
                // is reattached to listView.
                owner.activity.searchAdapter.setPageIndex(total);
                owner.activity.searchAdapter.clearItems();
                owner.activity.searchAdapter.appendItems(results);
                owner.activity.listView.setAdapter(owner.activity.searchAdapter);
                if (owner.activity.footerView != null)
                {
                    owner.activity.footerView.hideAll();
                }
            }
            else if (mode == 1)
            {
                // Appends only while the total still covers the loaded rows plus this page. For
                // example, total 25 with 20 loaded and 5 new gives 25 >= 25 and appends; with 6
                // new, it shows a no-more-data toast and drops the page.
                if (owner.activity.searchAdapter.getPageIndex() >= owner.activity.searchAdapter.getItemsSize() + results.size())
                {
                    owner.activity.searchAdapter.appendItems(results);
                    if (owner.activity.footerView != null)
                    {
                        owner.activity.footerView.hideAll();
                    }
                }
                else
                {
                    ToastUtils.showShort(owner.activity, "没有更多数据！");
                }

                //刷新的时候恢复位置
                int curFirstIndex;
                int curOffset;

                // Keeps the viewport steady after loading more. With first position 0 and offset 0
                // it just notifies; otherwise it reselects the same first position at offset minus
                // item height plus footer height. For example, offset -30, item height 80 and
                // footer 50 give -30 - 80 + 50 = -60.
                curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
                Logger2.log("FriendSearchTabActivity", "curFirstIndex = " + curFirstIndex);
                curOffset = owner.activity.listView.getChildAt(0).getTop();
                Logger2.log("FriendSearchTabActivity", "curOffset = " + curOffset);
                if (0 == curFirstIndex && 0 == curOffset)
                {
                    owner.activity.searchAdapter.notifyDataSetChanged();
                }
                else
                {
                    owner.activity.listView.setSelectionFromTop(curFirstIndex,
                            (int) (curOffset - owner.activity.getResources().getDimension(R.dimen.accompany_list_item_height) +
                                    (owner.activity.footerView != null ? owner.activity.footerView.getHeight() : 0)));
                }
            }

            if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
            {
                owner.activity.loadingProgress.hideLoading();
            }
        }
        else
        {
            // Empty or failed result. A pageIndex equal to the item count, as with a total of 0
            // and an empty list, counts as the real end of data; any other combination clears the
            // list and reports failure.
            if (owner.activity.searchAdapter.getPageIndex() == owner.activity.searchAdapter.getItemsSize())
            {
                if (mode == 0)
                {
                    Log.d("FriendSearchTabActivity", "here 1");
                    owner.activity.searchAdapter.setPageIndex(0);
                    owner.activity.searchAdapter.clearItems();
                    owner.activity.searchAdapter.notifyDataSetChanged();
                    ToastUtils.showShort(owner.activity, "亲，暂无数据！");
                }
                else if (mode == 1)
                {
                    if (owner.activity.footerView != null)
                    {
                        owner.activity.footerView.showNoMore();
                    }
                }

                if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
                {
                    owner.activity.loadingProgress.hideLoading();
                }
            }
            else
            {
                owner.activity.searchAdapter.setPageIndex(0);
                owner.activity.searchAdapter.clearItems();
                owner.activity.searchAdapter.notifyDataSetChanged();

                if (mode == 1 && owner.activity.footerView != null)
                {
                    owner.activity.footerView.showFailed();
                }
                if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
                {
                    owner.activity.loadingProgress.showLoadingBriefly("搜索失败！", 0);
                }
            }
        }

        if (finishAction != null)
        {
            // new Handler() binds to the calling thread's Looper, so this needs a thread with a
            // Looper; onTimeout instead posts explicitly to the main looper.
            new Handler().post(finishAction);
        }
    }

    @Override
    public void onTimeout()
    {
        Logger2.log("FriendSearchTabActivity", "网络超时");

        if (finishAction != null)
        {
            new Handler(Looper.getMainLooper()).post(finishAction);
        }

        // Timeout marks the footer failed in both modes, unlike onResponse, which does so only in
        // mode 1.
        if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
        {
            owner.activity.loadingProgress.showLoadingBriefly("搜索失败！", 0);
        }
        if (owner.activity.footerView != null)
        {
            owner.activity.footerView.showFailed();
        }
    }
}
