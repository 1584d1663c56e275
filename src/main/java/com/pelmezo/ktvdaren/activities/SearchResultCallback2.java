/*
 * Receives keyword-suggestion replies for PromptAdapter. onParse fills songs and pageCount from
 * the XML. onResponse then either replaces the prompts (mode 0) or appends them while restoring
 * the scroll position (mode 1). If parsing throws, SearchResultErrorRunnable is posted to the main
 * looper. onComplete is posted once the reply or the timeout has been handled.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.KeyWordHandler;
import com.pelmezo.ktvdarenlib.model.TextHolder;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * 处理关键词搜索结果返回的回调（PromptAdapter）
 */
class SearchResultCallback2 extends AbstractTask {

	final PinyinSearchTabActivity.PromptAdapter owner;
	final int mode;
	final Runnable onComplete;

	SearchResultCallback2(PinyinSearchTabActivity.PromptAdapter owner,
						  int mode,Runnable onComplete) {
		super();
		this.owner = owner;
		this.mode = mode;
		this.onComplete = onComplete;
	}

	private ArrayList<TextHolder> songs;
	private int pageCount = -1;

	@Override
	public void onResponse(byte[] data) {
		// onResponse reads the fields that onParse sets. If parsing threw before songs was
		// assigned, songs stays null and this "no result" branch runs.
		if (songs == null || songs.size() <= 0) {
			this.owner.activity.statisticsView.setVisibility(View.GONE);
			this.owner.activity.promptAdapter.clearPrompts();
			this.owner.activity.promptAdapter.notifyDataSetChanged();
			this.owner.activity.showPrompt("亲，米有找到想要的结果？", 2);
		}else {
			if(mode == 0) {
				this.owner.activity.statisticsView.setVisibility(View.GONE);
				// In replace mode, the server total is stored as the prompt index, which mode 1
				// later compares against.
				this.owner.activity.promptAdapter.setPromptIndex(pageCount);
				this.owner.activity.promptAdapter.clearPrompts();
				this.owner.activity.promptAdapter.addPrompts(songs);
				this.owner.activity.promptAdapter.notifyDataSetChanged();
			}else if(mode == 1) {
				// New items are appended only if they fit within the stored total. With a total of
				// 50 and 40 items shown, 10 new items pass (50 >= 50); with 45 shown they fail (50
				// < 55) and a toast is shown instead.
				if(this.owner.activity.promptAdapter.getPromptIndex() >= this.owner.activity.promptAdapter.getPromptCount() + songs.size()) {
					this.owner.activity.promptAdapter.addPrompts(songs);


				}else{
					ToastUtils.showShort(this.owner.activity,"没有更多数据！");
				}

				// 更新适配器
				int curFirstIndex = this.owner.activity.listView.getFirstVisiblePosition();
				Logger2.log("PinyinSearchTabActivityLOG", "curFirstIndex = " + curFirstIndex);
				// getChildAt(0) is null when the list has no laid-out child views.
				View firstChild = this.owner.activity.listView.getChildAt(0);
				int curOffset = (firstChild == null) ? 0 : firstChild.getTop();

				Logger2.log("PinyinSearchTabActivityLOG", "curOffset = " + curOffset);

				// When the list sits exactly at its top, a plain refresh is enough; otherwise the
				// first visible row is kept in place.
				if(curFirstIndex == 0 && curOffset == 0) {
					this.owner.activity.promptAdapter.notifyDataSetChanged();
				}else {
					// The offset is moved up by one item height: first index 5, top -30 and item
					// height 80 give setSelectionFromTop(5, -110).
					this.owner.activity.listView.setSelectionFromTop(curFirstIndex, (int)(curOffset - this.owner.activity.getResources().getDimension(R.dimen.accompany_list_item_height)));
				}
			}
		}

		// new Handler() binds to the looper of the calling thread, so this line needs onResponse
		// to run on a looper thread.
		if (this.onComplete != null)
			new Handler().post(this.onComplete);
	}

	@Override
	public void onParse(byte[] data) {

		try {
			// 解析获取的数据
			XmlParser<KeyWordHandler> parser = new XmlParser<KeyWordHandler>();
			KeyWordHandler dataHandler = parser.parse(new KeyWordHandler(),
					data);
			if (songs == null)
				songs = new ArrayList<TextHolder>();
			else
				songs.clear();
			songs = dataHandler.getKeyWords();
			pageCount = dataHandler.getTotal();
		} catch (Exception e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper())
					.post(new SearchResultErrorRunnable(SearchResultCallback2.this));
		}

	}

	@Override
	public void onTimeout() {
		Logger2.log("PinyinSearchTabActivityLOG", "网络超时");
		if (this.onComplete != null)
			new Handler(Looper.getMainLooper()).post(this.onComplete);
		this.owner.activity.showPrompt("亲，网络不给力，搜索失败！", 1);
	}

}
