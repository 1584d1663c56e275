/*
 * Turns one page of family album XML into list changes: onParse fills items and total from
 * FamilyMusicHandler, and onResponse then pushes them into the activity's album adapter, replacing
 * the list when loadMode is 0 or appending when it is 1. onResponse never reads its own bytes, so
 * it relies on onParse having run first on the same instance. Both onResponse and onTimeout end by
 * posting onFinish and clearing owner.currentRequest.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

//处理家庭相册数据请求的结果
class AlbumDataCallback extends AbstractTask
{
	final FamilyAlbumActivity.FamilyAlbumAdapter owner;
	final int loadMode;
	final Runnable onFinish;
	private ArrayList<FamilyAlbumEntity> items;
	/**
	 * Stays -1 until a parse succeeds; mode 0 copies it into the adapter offset.
	 */
	private int total = -1;

	AlbumDataCallback(FamilyAlbumActivity.FamilyAlbumAdapter owner, int loadMode, Runnable onFinish)
	{
		super();
		this.owner = owner;
		this.loadMode = loadMode;
		this.onFinish = onFinish;
	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(byte[] data)
	{
		try
		{
			FamilyMusicHandler musicHandler = new XmlParser<FamilyMusicHandler>().parse(
					new FamilyMusicHandler(), data);
			if (items == null)
				items = new ArrayList<FamilyAlbumEntity>();
			else
				items.clear();
			items = musicHandler.getAlbums();
			total = musicHandler.getTotal();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A parse failure flashes the loading view; only a first-page load (mode 0) toasts the
			// network error, while a paging load nulls items so onResponse takes its empty branch.
			if (owner.activity.loadingView != null && owner.activity.loadingView.isLoadingEnabled())
				owner.activity.loadingView.showLoadingBriefly("", 0);

			if (loadMode == 0)
			{
				ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(
						R.string.network_error));
			}
			else
				items = null;
		}

	}

	@Override
	public void onResponse(byte[] data)
	{

		if (items != null && items.size() > 0)
		{
			if (loadMode == 0)
			{
				owner.activity.albumAdapter.getOffset();
				// The parsed total becomes the adapter offset, e.g. total 40 makes getOffset()
				// return 40 for the paging check below.
				owner.activity.albumAdapter.setOffset(total);
				owner.activity.albumAdapter.setItems(items);
				owner.activity.albumAdapter.notifyDataSetChanged();
				if (owner.activity.footerView != null)
					owner.activity.footerView.hideAll();
			}
			else if (loadMode == 1)
			{
				int offset =owner.activity.albumAdapter.getOffset();
				int dataCount=owner.activity.albumAdapter.getDataCount();

				// A page is appended only while the offset has reached the rows held: offset 20
				// with dataCount 20 appends, offset 10 with dataCount 20 drops the page and shows
				// no more.
				if (offset>= dataCount)
				{
					owner.activity.albumAdapter.appendItems(items);

					owner.activity.albumAdapter.notifyDataSetChanged();

					if (owner.activity.footerView != null)
					{
						owner.activity.footerView.hideAll();
					}
				}
				else
				{
					if (owner.activity.footerView != null)
						owner.activity.footerView.showNoMore();
				}

				int curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
				Logger2.log("FamilyAlbumActivity", "curFirstIndex = " + curFirstIndex);

				// When the list sits at the very top, first row at index 0 with its top edge at 0,
				// the adapter is notified a second time.
				int curOffset = owner.activity.listView.getChildAt(0).getTop();
				Logger2.log("FamilyAlbumActivity", "curOffset = " + curOffset);

				if (curFirstIndex == 0 && curOffset == 0)
					owner.activity.albumAdapter.notifyDataSetChanged();

			}
			// Nulling the field means a later onParse or the empty branch below starts from a
			// fresh list instead of calling clear() on the list just handed to the adapter.
			items = null;
		}
		else
		{
			// 如果显示的项目个数等于总项目数
			if (owner.activity.albumAdapter.getOffset() == owner.activity.albumAdapter.getDataCount())
			{
				// Offset 1 matching dataCount 1 resets the adapter to an empty list before the
				// no-data toast.
				if (owner.activity.albumAdapter.getOffset() == 1)
				{
					// items is null after a failed parse or a previous success, so an empty list
					// is used then.
					if (items == null)
						items = new ArrayList<FamilyAlbumEntity>();
					else
						items.clear();
					owner.activity.albumAdapter.setItems(items);
					owner.activity.albumAdapter.notifyDataSetChanged();
				}

				ToastUtils.showShort(owner.activity, "没有数据！");

				if (owner.activity.footerView != null)

				{
					if (loadMode == 0)
					{
						owner.activity.footerView.hideAll();
					}
					else
					{
						owner.activity.footerView.showNoMore();
					}
				}
			}
			else
			{
				ToastUtils.showShort(owner.activity, "加载数据失败！");
				if (owner.activity.footerView != null)

				{
					if (loadMode == 0)
					{
						owner.activity.footerView.hideAll();
					}
					else
					{
						owner.activity.footerView.showFailed();
					}
				}
			}
		}

		if (owner.activity.loadingView != null && owner.activity.loadingView.isLoadingEnabled())
			owner.activity.loadingView.hideLoading();

		// A Handler built with no arguments binds to the calling thread's Looper, so onFinish runs
		// on the thread that ran onResponse; onTimeout posts to the main looper instead.
		if (onFinish != null)
			new Handler().post(onFinish);

		owner.currentRequest = null;

	}

	/**
	 * A timeout posts onFinish first, then gives the same feedback as a failed parse: mode 0
	 * toasts and hides the footer, paging shows the footer's failed state.
	 */
	@Override
	public void onTimeout()
	{
		Logger2.log("FamilyAlbumActivity", "网络超时");

		if (onFinish != null)
			new Handler(Looper.getMainLooper()).post(onFinish);

		if (owner.activity.loadingView != null && owner.activity.loadingView.isLoadingEnabled())
			owner.activity.loadingView.showLoadingBriefly("", 0);

		if (loadMode == 0)
		{
			ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(
					R.string.network_timeout));

			if (owner.activity.footerView != null)
			{
				owner.activity.footerView.hideAll();
			}
		}
		else
		{
			if (owner.activity.footerView != null)
				owner.activity.footerView.showFailed();
		}

		owner.currentRequest = null;
	}
}
