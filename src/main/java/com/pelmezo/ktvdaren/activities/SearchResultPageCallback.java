/*
 * Receives song search replies for SongResultAdapter. onParse fills items and pageCount from the
 * accompaniment XML, and onResponse applies them. Mode 0 replaces the list and resets its adapter.
 * Mode 1 appends a page, keeps the scroll position and updates the footer to show loading
 * finished, no more or failed. A parse error posts SearchPageErrorRunnable, and a timeout marks
 * the footer as failed. In both modes onComplete is posted at the end.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * 歌曲搜索结果的回调
 */
class SearchResultPageCallback extends AbstractTask {

	final PinyinSearchTabActivity.SongResultAdapter owner;
	final int mode;
	final Runnable onComplete;

	SearchResultPageCallback(PinyinSearchTabActivity.SongResultAdapter owner,
							 int mode,Runnable onComplete) {
		super();
		this.owner = owner;
		this.mode = mode;
		this.onComplete = onComplete;
	}

	private ArrayList<AccompanyTrack> items;
	private int pageCount = -1;

	@Override
	public void onResponse(byte[] data) {
		if (items == null || items.size() <= 0) {
			// An empty reply with total equal to song count is taken as nothing left to load. This
			// includes 0 == 0 on a first search. Mode 0 then clears the list, and mode 1 shows "no
			// more" in the footer.
			if (this.owner.activity.songAdapter.getTotalCount() == this.owner.activity.songAdapter.getSongCount()) {
				if(mode == 0) {
					this.owner.activity.statisticsView
					.setVisibility(View.GONE);
					this.owner.activity.songAdapter.setTotalCount(0);
					this.owner.activity.songAdapter.clearSongs();
					this.owner.activity.songAdapter.notifyDataSetChanged();
				}else if(mode == 1) {
					this.owner.activity.statisticsView
					.setVisibility(View.GONE);
					if (this.owner.activity.footerView != null)
						this.owner.activity.footerView.showNoMore();
				}
				
			} else {
				// An empty reply while the counts differ clears the list and resets the total in
				// either mode. Only mode 1 also marks the footer as failed.
				this.owner.activity.statisticsView.setVisibility(View.GONE);
				this.owner.activity.songAdapter.setTotalCount(0);
				this.owner.activity.songAdapter.clearSongs();
				this.owner.activity.songAdapter.notifyDataSetChanged();
				if (mode == 1 && this.owner.activity.footerView != null)
					this.owner.activity.footerView.showFailed();
			}
		} else {
			if(mode == 0) {
				this.owner.activity.statisticsView.setVisibility(View.GONE);
				// The server total stored here is the limit that later mode 1 appends are checked
				// against.
				this.owner.activity.songAdapter.setTotalCount(pageCount);
				this.owner.activity.songAdapter.clearSongs();
				this.owner.activity.songAdapter.addSongs(items);
				// setAdapter is called again here rather than notifyDataSetChanged, so the list is
				// rebound and starts again from the top.
				this.owner.activity.listView
				.setAdapter(this.owner.activity.songAdapter);
				if (this.owner.activity.footerView != null)
					this.owner.activity.footerView.hideAll();

				
			}else if(mode == 1) {
				this.owner.activity.statisticsView.setVisibility(View.GONE);
				// A page is appended only if it fits the total: with a total of 30 and 20 shown,
				// 10 items pass (30 >= 30). With 25 shown they are refused with a toast, and the
				// footer is left as it was.
				if(this.owner.activity.songAdapter.getTotalCount() >= this.owner.activity.songAdapter.getSongCount() + items.size()) {
					this.owner.activity.songAdapter.addSongs(items);
					if (this.owner.activity.footerView != null)
						this.owner.activity.footerView.hideAll();
				}else{
					ToastUtils.showShort(this.owner.activity,"没有更多数据！");
				}
				
				int curFirstIndex = this.owner.activity.listView.getFirstVisiblePosition();
				Logger2.log("PinyinSearchTabActivityLOG", "curFirstIndex = " + curFirstIndex);
				// Stays 0 when the list has no laid-out child.
				int curOffset = 0;
				if(this.owner.activity.listView.getChildAt(0)==null){
					
				}else{
					 curOffset = this.owner.activity.listView.getChildAt(0).getTop();
				}
				Logger2.log("PinyinSearchTabActivityLOG", "curOffset = " + curOffset);

				if(curFirstIndex == 0 && curOffset == 0) {
					this.owner.activity.songAdapter.notifyDataSetChanged();
				}else {
					// The row is shifted up by one item height and down by the footer's height:
					// index 3, top -20, item 80 and footer 60 give setSelectionFromTop(3, -40).
					this.owner.activity.listView.setSelectionFromTop(curFirstIndex, (int)(curOffset - this.owner.activity.getResources().getDimension(R.dimen.accompany_list_item_height) + (this.owner.activity.footerView != null ? this.owner.activity.footerView.getHeight() : 0)));
				}
				
			}

		}

		// new Handler() uses the calling thread's looper, so onResponse has to run on a looper
		// thread.
		if(this.onComplete != null)
			new Handler().post(this.onComplete);
	}

	@Override
	public void onParse(byte[] data) {
		try {
			// 解析获取的数据
			XmlParser<AccompanimentXmlHandler> parser = new XmlParser<AccompanimentXmlHandler>();
			AccompanimentXmlHandler dataHandler = parser.parse(
					new AccompanimentXmlHandler(), data);
			if (items == null)
				items = new ArrayList<AccompanyTrack>();
			else
				items.clear();
			items = dataHandler.getAccompaniments();
			pageCount = dataHandler.getTotal();
		} catch (Exception e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper())
					.post(new SearchPageErrorRunnable(this));
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log("PinyinSearchTabActivityLOG", "网络超时");
		if(this.onComplete != null)
			new Handler(Looper.getMainLooper()).post(this.onComplete);

		// The prompt and footer update run on the thread that reports the timeout, while
		// onComplete is posted to the main looper.
		this.owner.activity.showPrompt("亲，网络不给力，搜索失败", 1);
		if (this.owner.activity.footerView != null)
			this.owner.activity.footerView.showFailed();
	}

}
