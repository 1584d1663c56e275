package com.pelmezo.ktvdaren.box;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * Loads a song-list page; mode 0 replaces the whole list, mode 1 adds a page below it.
 */
class GedanListHandler extends AbstractTask {

	final ThunderBoxGedanActivity.SongListAdapter owner;
	final int mode;
	final Runnable onFinish;
	
	private ArrayList<AccompanyTrack> songs;
	
	/**
	 * -1 until parsing succeeds.
	 */
	private int total = -1;
	
	GedanListHandler(ThunderBoxGedanActivity.SongListAdapter owner,int mode,Runnable onFinish){
		this.owner = owner;
		this.mode = mode;
		this.onFinish = onFinish;
	}
	
	@Override
	public void onResponse(byte[] data) {

		if ((songs != null) && (songs.size() > 0)) {
			if (mode == 0) {
				// The song list is rebuilt from scratch, so the view stack is popped first before
				// the adapter is refilled.
				owner.activity.onStackPop(8);
				// The selected position is used here to hold the server's total count, which mode
				// 1 compares against.
				owner.activity.songAdapter.setSelectedPosition(total);
				owner.activity.songAdapter.clearSongs();
				owner.activity.songAdapter.addSongs(songs);
				owner.activity.songAdapter.notifyDataSetChanged();
				ToastUtils.showShort(owner.activity, "数据已更新！");
			} else if (mode == 1) {
				// Songs are appended only while the total is at least the new count, e.g. total
				// 50, 40 shown plus 10 new.
				if (owner.activity.songAdapter.getSelectedPosition() >= owner.activity.songAdapter.getSongCount()
						+ songs.size()) {
					owner.activity.songAdapter.addSongs(songs);
				}
				int curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
				Logger2.log(owner.activity.logTag, "curFirstIndex = " + curFirstIndex);
				// Assumes the list has at least one visible child; getChildAt(0) returns null
				// otherwise.
				int curOffset = owner.activity.listView.getChildAt(0).getTop();

				Logger2.log(owner.activity.logTag, "curOffset = " + curOffset);
				// At the very top a plain redraw is enough; otherwise the scroll position is kept
				// by moving the list up by one item height.
				if (curFirstIndex == 0 && curOffset == 0) {
					 
					owner.activity.songAdapter.notifyDataSetChanged();
				} else {
					 
					owner.activity.listView.setSelectionFromTop(curFirstIndex, (int) (curOffset - owner.activity.getResources().getDimension(
									R.dimen.accompany_list_item_height)));
				}
			}

		} else if (owner.activity.songAdapter.getSelectedPosition() == owner.activity.songAdapter
				.getSongCount()) {
			// 刷新当前页，并当前页无数据时
			if (mode == 0) {
				// 彻底重新加载歌单
				owner.activity.onStackPop(8);
				// Total and contents are reset together so a later mode 1 load starts counting
				// from zero.
				owner.activity.songAdapter.setSelectedPosition(0);
				owner.activity.songAdapter.clearSongs();
				owner.activity.songAdapter.notifyDataSetChanged();
				ToastUtils.showShort(owner.activity, "当前无数据！");
			}
		} else {
			ToastUtils.showShort(owner.activity, "加载数据失败！");
		}

		if ((owner.activity.loadingProgress != null)
				&& (owner.activity.loadingProgress.isLoadingEnabled())) {
			owner.activity.loadingProgress.hideLoading();
		}
		// Posted rather than run directly so the refresh animation ends after this result has been
		// applied.
		if (onFinish != null)
			new Handler().post(onFinish);
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] data) {

		try {
			XmlParser<AccompanimentXmlHandler> xmlParser = new XmlParser<AccompanimentXmlHandler>();

			AccompanimentXmlHandler handler = xmlParser
					.parse(new AccompanimentXmlHandler(), data);

			// This list is replaced by the handler's list right after, so clearing it has no
			// lasting effect.
			if (songs == null) {
				songs = new ArrayList<AccompanyTrack>();
			} else {
				songs.clear();
			}
			songs = handler.getAccompaniments();
			this.total =handler.getTotal();
			Logger2.log(owner.activity.logTag, "获取歌单数据");
 
			for (int i = 0; i < songs.size(); i++) {
				Logger2.log(owner.activity.logTag, "数据：" + songs.get(i).getCaption());
			}
		} catch (Exception e) {
			e.printStackTrace();

			if ((owner.activity.loadingProgress != null)
					&& (owner.activity.loadingProgress.isLoadingEnabled())) {
				owner.activity.loadingProgress.postShowLoading("", 0);
			}
			ToastUtils.showShort(owner.activity, owner.activity
					.getResources().getString(R.string.network_error));
			// Null songs on failure makes onResponse skip the update branch.
			this.songs = null;
			
		}

	}
	@Override
	public void onTimeout() {
		Logger2.log(owner.activity.logTag, "网络超时");

		// Posted to the main looper because the timeout may come in on another thread.
		if(onFinish!=null)
			new Handler(Looper.getMainLooper()).post(onFinish);

		if ((owner.activity.loadingProgress != null)
				&& (owner.activity.loadingProgress.isLoadingEnabled())) {
			owner.activity.loadingProgress.postShowLoading("", 0);
		}
		ToastUtils.showShort(owner.activity, owner.activity
				.getResources().getString(R.string.network_timeout));
	}
}
