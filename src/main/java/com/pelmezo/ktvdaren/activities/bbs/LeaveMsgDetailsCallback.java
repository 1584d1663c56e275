/*
 * Parses one XML page of replies in onParse, then merges it into the activity's message list and
 * footer in onResponse, or reports failure in onTimeout. The remarks, total and parsed fields
 * carry the parse result from one call to the next. showFailure uses the page number to choose
 * between a toast and the retry footer.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.BbsHandler;
import com.pelmezo.ktvdarenlib.model.history.SongItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * Loads one page of the replies to a floor. Page 1 replaces the list; a page shorter than the 15
 * that loadReplies asks for, or reaching the total, sets loadingMore, which ends the paging and
 * lets a sent reply be added to the list directly.
 */
class LeaveMsgDetailsCallback extends AbstractTask {

	final LeaveMsgDetailsAty activity;
	final int page;

	private List<SongItem> remarks;
	/**
	 * Stays -1 until a parse sets it; a negative total turns off the total test in onResponse, so
	 * the page size is then the only end signal.
	 */
	private int total = -1;
	private boolean parsed = false;

	LeaveMsgDetailsCallback(LeaveMsgDetailsAty activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onParse(byte[] data) {
		try {
			BbsHandler handler = new XmlParser<BbsHandler>().parse(new BbsHandler(), data);
			remarks = handler.getRemarks();
			total = handler.getTotal();
			parsed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(byte[] data) {
		// A null message list means there is no screen state to update, so nothing is touched.
		if (activity.messages == null) {
			return;
		}
		activity.hideLoading();
		if (data == null || !parsed) {
			showFailure(R.string.network_error);
			return;
		}
		if (page == 1) {
			activity.messages.clear();
		}
		int count = remarks == null ? 0 : remarks.size();
		if (count > 0) {
			activity.messages.addAll(remarks);
			// pageIndex moves on only when the page brought replies, so an empty page leaves the
			// next request on the same page.
			activity.pageIndex = page + 1;
		}
		// Example: page 2 brings 15 replies, total 40, list at 30, so paging goes on; page 3
		// brings 10, and a count under 15 ends it with the no-more footer.
		if (count < 15 || (total >= 0 && activity.messages.size() >= total)) {
			activity.loadingMore = true;
			if (activity.messages.size() > 0) {
				activity.footerView.showNoMore();
			} else {
				activity.footerView.hideAll();
			}
		} else {
			activity.footerView.hideAll();
		}
		activity.replyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTimeout() {
		if (activity.messages == null) {
			return;
		}
		activity.hideLoading();
		showFailure(R.string.network_timeout);
	}

	// A failed later page offers the retry footer; a failed first page shows a toast.
	private void showFailure(int messageId) {
		if (page > 1) {
			activity.footerView.showFailed();
		} else {
			activity.footerView.hideAll();
			ToastUtils.showShort(activity, activity.getResources().getString(messageId));
		}
	}
}
