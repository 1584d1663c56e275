/*
 * Parses a topic page in onParse and applies it to the section adapter in onResponse. onTimeout
 * reports failure the same way a failed parse does. Both paths end in finish, which posts the
 * completion runnable, so a caller such as the pull-to-refresh always gets its end signal, whether
 * the load worked or not.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.Handler;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.BbsTitleHandler;
import com.pelmezo.ktvdarenlib.model.MessageItem2;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * Loads one page of a section's topics. Action 0 replaces the list, sticky topics included;
 * action 1 appends the ordinary topics of the next page.
 */
class PostListCallback extends AbstractTask {

	final BBSSectionDetailActivity.TopicAdapter owner;
	final int action;
	final Runnable completion;

	/**
	 * Null after a failed parse; onResponse treats a null topics list as a network error.
	 */
	private ArrayList<MessageItem2> topics;
	private ArrayList<MessageItem2> stickTopics;
	private int total = -1;

	PostListCallback(BBSSectionDetailActivity.TopicAdapter owner, int action, Runnable completion) {
		this.owner = owner;
		this.action = action;
		this.completion = completion;
	}

	@Override
	public void onParse(byte[] data) {
		try {
			BbsTitleHandler handler = new XmlParser<BbsTitleHandler>().parse(new BbsTitleHandler(), data);
			topics = handler.getNormalTitles();
			stickTopics = handler.getStickyTitles();
			total = handler.getTotalCount();
		} catch (Exception e) {
			e.printStackTrace();
			// Both lists are nulled, so a half-read result is never applied.
			topics = null;
			stickTopics = null;
		}
	}

	@Override
	public void onResponse(byte[] data) {
		BBSSectionDetailActivity activity = owner.activity;
		hideProgress(activity);
		if (topics == null) {
			showFailure(activity, R.string.network_error);
		} else if (action == 0) {
			owner.clearTopics();
			owner.clearStickTopics();
			// Sticky topics are only replaced by action 0; an appended next page leaves them as
			// they are.
			owner.addStickTopics(stickTopics);
			owner.addTopics(topics);
			owner.setPageCount(total);
			activity.hasStickTopics = stickTopics != null && stickTopics.size() > 0;
			owner.notifyDataSetChanged();
			activity.footerView.hideAll();
		} else if (topics.size() > 0) {
			owner.addTopics(topics);
			owner.notifyDataSetChanged();
			activity.footerView.hideAll();
		} else {
			activity.footerView.showNoMore();
		}
		finish();
	}

	@Override
	public void onTimeout() {
		BBSSectionDetailActivity activity = owner.activity;
		hideProgress(activity);
		showFailure(activity, R.string.network_timeout);
		finish();
	}

	private void hideProgress(BBSSectionDetailActivity activity) {
		if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.hideLoading();
		}
	}

	// A failed next page offers the retry footer; a failed refresh keeps the list and shows a toast.
	private void showFailure(BBSSectionDetailActivity activity, int messageId) {
		if (action == 1) {
			activity.footerView.showFailed();
		} else {
			activity.footerView.hideAll();
			ToastUtils.showShort(activity, activity.getResources().getString(messageId));
		}
	}

	private void finish() {
		if (completion != null) {
			// Handler() binds to the calling thread's looper, so completion runs after this
			// callback has returned.
			new Handler().post(completion);
		}
	}
}
