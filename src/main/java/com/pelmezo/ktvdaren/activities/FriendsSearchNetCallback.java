/*
 * A network callback for one friends search page. onParse reads the account list and total count
 * from the XML reply. onResponse applies them to the host's search adapter according to mode: 0
 * replaces the results and sets the adapter on the list, and 1 appends a page and keeps the scroll
 * position. Empty replies either end the search or show a failure, and a timeout marks the footer
 * as failed. In the response and timeout paths, the optional onFinish runnable is posted.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccountInfoHandler;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class FriendsSearchNetCallback extends AbstractTask
{
	final MyFriendsSearchActivity.SearchResultAdapter owner;

	/**
	 * 0 for a fresh search and 1 for appending a further page.
	 */
	final int mode;

	/**
	 * Holds the server's total result count; -1 until parsed.
	 */
	private int totalCount = -1;

	final Runnable onFinish;

	private ArrayList<ChatUser> resultList;

	FriendsSearchNetCallback(final MyFriendsSearchActivity.SearchResultAdapter owner, final int mode, final Runnable onFinish)
	{
		this.owner = owner;
		this.mode = mode;
		this.onFinish = onFinish;
	}

	@Override
	public void onResponse(byte[] data)
	{

		if (resultList != null && resultList.size() > 0)
		{
			if (mode == 0)
			{
				owner.host.searchAdapter.clearResults();
				owner.host.searchAdapter.setTotalCount(totalCount);
				owner.host.searchAdapter.appendResults(resultList);
				owner.host.friendListView.setAdapter(owner.host.searchAdapter);
				if (owner.host.footerView != null)
				{
					owner.host.footerView.hideAll();
				}
			}
			else if (mode == 1)
			{
				// Appends only while the total still covers the new rows. For example, with a
				// total of 30 and 20 shown, a page of 10 is accepted, but a page of 11 is rejected
				// with the no-more toast.
				if (owner.host.searchAdapter.getTotalCount() >= owner.host.searchAdapter.getDataCount() + resultList
						.size())
				{
					owner.host.searchAdapter.appendResults(resultList);

					if (owner.host.footerView != null)
					{
						owner.host.footerView.hideAll();
					}
				}
				else
				{
					ToastUtils.showShort(owner.host, "没有更多数据！");
				}
				// 刷新列表

				int curFirstIndex = owner.host.friendListView.getFirstVisiblePosition();
				Logger2.debug(owner.host.logTag, "curFirstIndex = " + curFirstIndex);
				// A list with no visible child counts as offset 0.
				int curOffset = owner.host.friendListView.getChildAt(0) == null ? 0 : owner.host.friendListView.getChildAt(0).getTop();
				Logger2.debug(owner.host.logTag, "curOffset = " + curOffset);

				// At the very top a plain refresh is enough; otherwise the list is reselected at
				// its first visible row.
				if (curFirstIndex == 0 && curOffset == 0)
				{
					owner.host.searchAdapter.notifyDataSetChanged();
				}
				else
				{
					// Only Lollipop and later restore the position this way; older versions skip
					// the reselection.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					{
						float dimen = owner.host.getResources().getDimension(R.dimen.accompany_list_item_height);
						// The offset moves up by one item height and down by the footer height.
						// For example, a top of -40, an item height of 120 and a footer of 60 give
						// setSelectionFromTop(first, -100).
						float tmp = curOffset - dimen;
						float footerHeight = owner.host.footerView != null ? owner.host.footerView.getHeight() : 0;
						owner.host.friendListView
								.setSelectionFromTop(curFirstIndex, (int) (tmp + footerHeight));
					}

				}

			}
			if (owner.host.loadingProgress != null)
			{
				if (owner.host.loadingProgress.isLoadingEnabled())
				{
					owner.host.loadingProgress.hideLoading();
				}
			}
		}
		else if (owner.host.searchAdapter.getTotalCount() == owner.host.searchAdapter.getDataCount())
		{
			// 返回的数据为空，并且已经没有多的数据，切换为非检索模式
			if (mode == 0)
			{
				Log.d(owner.host.logTag, "here 1");
				owner.host.searchAdapter.clearResults();
				owner.host.searchAdapter.setTotalCount(0);
				owner.host.searchAdapter.notifyDataSetChanged();
				ToastUtils.showShort(owner.host, "亲，暂无数据！");
			}
			else if (mode == 1)
			{
				if (owner.host.footerView != null)
				{
					owner.host.footerView.showNoMore();
				}
			}

			if (owner.host.loadingProgress != null)
			{
				if (owner.host.loadingProgress.isLoadingEnabled())
				{
					owner.host.loadingProgress.hideLoading();
				}
			}
		}
		else
		{
			owner.host.searchAdapter.clearResults();
			owner.host.searchAdapter.setTotalCount(0);
			owner.host.searchAdapter.notifyDataSetChanged();
			if (mode == 1)
			{
				if (owner.host.footerView != null)
				{
					owner.host.footerView.showFailed();
				}
			}

			if (owner.host.loadingProgress != null)
			{
				if (owner.host.loadingProgress.isLoadingEnabled())
				{
					owner.host.loadingProgress.showLoadingBriefly("搜索失败！", 0);
				}
			}
		}

		if (onFinish != null)
		{
			// new Handler() uses the calling thread's looper, unlike onTimeout, which posts
			// onFinish to the main looper.
			new Handler().post(onFinish);
		}
	}

	@Override
	public void onParse(byte[] data)
	{
		try
		{
			XmlParser<AccountInfoHandler> parser = new XmlParser<AccountInfoHandler>();
			AccountInfoHandler infoHandler = new AccountInfoHandler();
			infoHandler = parser.parse(infoHandler, data);

			if (resultList == null)
			{
				resultList = new ArrayList<ChatUser>();
			}
			else
			{
				resultList.clear();
			}
			// Replaces the list created above with the handler's list and records the total that
			// onResponse uses for paging.
			resultList = infoHandler.getAccounts();
			this.totalCount = infoHandler.getTotal();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new EmptyRunnable2(this));
			if (owner.host.loadingProgress != null)
			{
				if (owner.host.loadingProgress.isLoadingEnabled())
				{
					owner.host.loadingProgress.showLoadingBriefly("搜索失败！", 0);
				}
			}
		}
	}

	@Override
	public void onTimeout()
	{
		Logger2.debug(owner.host.logTag, "网络超时");

		if (onFinish != null)
		{
			new Handler(Looper.getMainLooper()).post(onFinish);
		}

		if (owner.host.loadingProgress != null)
		{
			if (owner.host.loadingProgress.isLoadingEnabled())
			{
				owner.host.loadingProgress.showLoadingBriefly("搜索失败！", 0);
			}
		}
		// The footer shows failure on timeout in every mode.
		if (owner.host.footerView != null)
		{
			owner.host.footerView.showFailed();
		}
	}
}
