/*
 * Handles the result of one search request for the song search screen. onParse turns the raw XML
 * into a song list and a server total, and onResponse then updates the adapter, footer, empty hint
 * and loading indicator from that state, so onParse has to run first. onTimeout covers the case
 * where no answer arrives. The request type decides whether the list is replaced (0) or extended
 * (1), and a completion runnable, when given, is posted after either outcome.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.MusicSearchHandler;
import com.pelmezo.ktvdarenlib.model.ChannelInfo2;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class SearchSongResponseHandler extends AbstractTask {

	/**
	 * Adapter that issued the request; all UI is reached through its activity.
	 */
	final SearchSongActivity.SongListAdapter owner;

	/**
	 * 0 replaces the list, 1 appends a page; any other value leaves the list untouched when songs
	 * arrive.
	 */
	final int requestType;

	final Runnable onComplete;

	/**
	 * Set only by onParse; null after a parse failure, which sends onResponse into the
	 * empty-result branch.
	 */
	private ArrayList<ChannelInfo2> songs;

	/**
	 * Server total from the last successful parse; -1 until one succeeds.
	 */
	private int total = -1;

	SearchSongResponseHandler(SearchSongActivity.SongListAdapter owner,
			int requestType, Runnable onComplete) {
		super();
		this.owner = owner;
		this.requestType = requestType;
		this.onComplete = onComplete;
	}

	@TargetApi(21)
	@Override
	public void onResponse(byte[] response) {
		if (null != songs && songs.size() > 0) {
			// On a refresh, the server total is stored as the adapter's selected position, and
			// later appends compare against it.
			if (requestType == 0) {
				owner.activity.songAdapter.setSelectedPosition(total);
				owner.activity.songAdapter.clearSongs();
				owner.activity.songAdapter.addSongs(songs);
				owner.activity.songAdapter.notifyDataSetChanged();
				ToastUtils.showShort(owner.activity, "数据已更新！");
				if (null != owner.activity.footerView)
					owner.activity.footerView.hideAll();
				owner.activity.noDataHint.setVisibility(View.GONE);
			} else if (requestType == 1) {
				// A page is appended only while the stored total covers the loaded rows plus this
				// page. For example, a total of 50 with 40 loaded and 10 new adds them, while a
				// total of 45 shows the no-more state instead.
				if (owner.activity.songAdapter.getSelectedPosition() >= owner.activity.songAdapter
						.getSongCount() + songs.size()) {
					owner.activity.songAdapter.addSongs(songs);
					if (null != owner.activity.footerView)
						owner.activity.footerView.hideAll();
				} else {
					if (null != owner.activity.footerView)
						owner.activity.footerView.showNoMore();
					else
						ToastUtils.showShort(owner.activity, "没有更多数据！");
				
				}
				// keep the rows that were visible before the append in place
				int firstVisiablepos=owner.activity.listView.getFirstVisiblePosition();
				int top= owner.activity.listView.getChildAt(0).getTop();
				// At the very top a plain notify keeps the position. Otherwise the first row is
				// set back at its old top, shifted up by one item height and down by the footer
				// height; for example, top -20, item 60 and footer 40 give -40.
				if(firstVisiablepos==0&&top==0)
				owner.activity.songAdapter.notifyDataSetChanged();
				else
				owner.activity.listView.setSelectionFromTop(firstVisiablepos, (int)(top-owner.activity.getResources().getDimension(R.dimen.accompany_list_item_height)+(owner.activity.footerView!=null?owner.activity.footerView.getHeight():0)));
				
			}
		} else {
			// Empty result: when the stored total equals the loaded count, the list is treated as
			// complete rather than as a failure.
			if (owner.activity.songAdapter.getSelectedPosition() == owner.activity.songAdapter
					.getSongCount()) {
				if (requestType == 0) {
					owner.activity.songAdapter.setSelectedPosition(0);
					owner.activity.songAdapter.clearSongs();
					owner.activity.songAdapter.notifyDataSetChanged();
					ToastUtils.showShort(owner.activity, "当前无数据！");

					if (null != owner.activity.footerView)
						owner.activity.footerView.hideAll();
					owner.activity.noDataHint.setVisibility(View.VISIBLE);
				} else {
					if (null != owner.activity.footerView)
						owner.activity.footerView.showNoMore();
					else
						ToastUtils.showShort(owner.activity, "没有更多数据！");
				}
			} else {
				// Otherwise an append with a footer shows the footer's failed state. Without a
				// footer, or for a refresh, a toast is shown whose text depends on whether a
				// positive total is stored.
				if (null != owner.activity.footerView
						&& requestType == 1)
					owner.activity.footerView.showFailed();
				else {
					if (null != owner.activity.footerView)
						owner.activity.footerView.hideAll();
					if (owner.activity.songAdapter.getSelectedPosition() > 0)
						ToastUtils.showShort(owner.activity, "当前无数据！");
					else
						ToastUtils.showShort(owner.activity, "加载数据失败！");
				}
			}
		}

		if (owner.activity.loadingProgress != null
				&& owner.activity.loadingProgress.isLoadingEnabled())
			owner.activity.loadingProgress.hideLoading();

		if (null != onComplete) {
			// new Handler() binds to the calling thread's Looper, so onResponse must run on a
			// thread that has one; onTimeout uses the main Looper explicitly.
			Handler handler = new Handler();
			handler.post(onComplete);
		}
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] search) {
		try {
			MusicSearchHandler sHandler = new XmlParser<MusicSearchHandler>().parse(
					new MusicSearchHandler(), search);
			if (songs == null)
				songs = new ArrayList<ChannelInfo2>();
			else
				songs.clear();
			songs = sHandler.getMusicList();
			// Decoded only for the debug log.
			String tempString = new String(search, "UTF-8");
			
			Log.d("MoreBlack", "tempString=" + tempString);
			Log.d("MoreBlack", "listsize" + songs.size());
			total = sHandler.getTotal();
		} catch (Exception e) {
			// A parse failure shows a network error toast and nulls songs, so the following
			// onResponse takes the empty-result path.
			e.printStackTrace();
			if (owner.activity.loadingProgress != null
					&& owner.activity.loadingProgress.isLoadingEnabled())
				owner.activity.loadingProgress.showLoadingBriefly("", 0);
			ToastUtils.showShort(
					owner.activity,
					owner.activity.getResources().getString(
							R.string.network_error));
			songs = null;
		}

	}

	@Override
	public void onTimeout() {
		// The completion runnable is posted before the timeout UI is updated.
		if (null != onComplete) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(onComplete);
		}

		if (owner.activity.loadingProgress != null
				&& owner.activity.loadingProgress.isLoadingEnabled())
			owner.activity.loadingProgress.showLoadingBriefly("", 0);
		// Same split as the failure path of onResponse: an append with a footer shows its failed
		// state, and otherwise the footer is hidden and a timeout toast appears.
		if (null != owner.activity.footerView
				&& requestType == 1)
			owner.activity.footerView.showFailed();
		else {
			if (null != owner.activity.footerView)
				owner.activity.footerView.hideAll();
			ToastUtils.showShort(
					owner.activity,
					owner.activity.getResources().getString(
							R.string.network_timeout));
		}
	}
}
