/*
 * Handles one network request for the recommend-more rank list. onParse decodes the XML reply into
 * pendingRooms and totalCount and caches the raw reply in an offline file keyed by class id.
 * onResponse applies that list to the rank adapter, replacing its items for request type 0 or
 * appending them for type 1, and sets the footer. onTimeout shows a timeout toast for type 0 or a
 * failed footer otherwise. onResponse and onTimeout both hide the loading overlay or re-show it,
 * post the completion callback, and clear the owner's requestTask field.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.RecommendDetailHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RecommendMoreResponseHandler extends AbstractTask {

	final RecommendMoreActivity.RankAdapter owner;
	/**
	 * Type 0 replaces the adapter's items and type 1 appends to them; the type also selects the
	 * footer state, the error handling and the cache write.
	 */
	final int requestType;
	final Runnable onComplete;
	/**
	 * Total reported by the last parsed reply; -1 until a reply is parsed.
	 */
	private int totalCount = -1;

	/**
	 * Rooms parsed from the reply and waiting to be applied; set back to null once onResponse has
	 * used them.
	 */
	private List<VideoInfo2> pendingRooms;

	RecommendMoreResponseHandler(final RecommendMoreActivity.RankAdapter adapter, final int type,
			final Runnable onComplete) {
		this.owner = adapter;
		this.requestType = type;
		this.onComplete = onComplete;
	}

	@Override
	public void onResponse(byte[] response) {
		// When nothing was parsed and the adapter already holds as many items as its total, e.g.
		// 30 of 30, the list is complete. Otherwise a load-failed toast is shown.
		if (this.pendingRooms == null || this.pendingRooms.size() <= 0) {
			if (owner.activity.rankAdapter.getTotalCount() == owner.activity.rankAdapter.getItemCount()) {
				if (owner.activity.footerView != null) {
					if (requestType == 0)
						owner.activity.footerView.hideAll();
					else
						owner.activity.footerView.showNoMore();
				}
			} else {
				ToastUtils.showShort(owner.activity, "加载数据失败！");

				// 显示失败效果
				if (owner.activity.footerView != null) {
					if (requestType == 0)
						owner.activity.footerView.hideAll();
					else
						owner.activity.footerView.showFailed();
				}
			}
		} else {
			if (requestType == 0) {
				// Read before setTotalCount overwrites it.
				int oldTotal = owner.activity.rankAdapter.getTotalCount();
				owner.activity.rankAdapter.setTotalCount(totalCount);
				owner.activity.rankAdapter.clearItems();
				owner.activity.rankAdapter.addItems(pendingRooms);
				owner.activity.rankAdapter.notifyDataSetChanged();

				if (oldTotal > totalCount && oldTotal != 0)
					ToastUtils.showShort(owner.activity, "数据已更新");
				else {
					ToastUtils.showShort(owner.activity, "数据已更新");
				}

				if (owner.activity.footerView != null)
					owner.activity.footerView.hideAll();
			} else if (requestType == 1) {
				// A page that would push the item count past the total is dropped and the footer
				// shows no more. For example, a total of 40 with 30 held and 20 new gives 50,
				// which exceeds 40. Otherwise the page is appended.
				if (owner.activity.rankAdapter.getTotalCount() < owner.activity.rankAdapter.getItemCount()
						+ pendingRooms.size()) {
					if (owner.activity.footerView != null)
						owner.activity.footerView.showNoMore();
				} else {
					owner.activity.rankAdapter.addItems(pendingRooms);
					if (owner.activity.footerView != null)
						owner.activity.footerView.hideAll();
				}
			}

			pendingRooms = null;
		}
		// The loading overlay is hidden only while it is currently enabled.
		if (owner.activity.loadingProgress != null)
			if (owner.activity.loadingProgress.isLoadingEnabled())
				owner.activity.loadingProgress.hideLoading();

		if (onComplete != null) {
			// This Handler uses the looper of the thread calling onResponse, while onTimeout posts
			// explicitly to the main looper.
			Handler h = new Handler();
			h.post(onComplete);
		}

		owner.requestTask = null;
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] response) {
		try {
			RecommendDetailHandler handler = new XmlParser<RecommendDetailHandler>().parse(
					new RecommendDetailHandler(), response);

			if (pendingRooms == null)
				pendingRooms = new ArrayList<VideoInfo2>();
			else
				pendingRooms.clear();

			pendingRooms = handler.getRecommends();
			this.totalCount = handler.getTotal();
			// The reply is cached when it had rooms or a total of zero or more, since && binds
			// tighter than ||. So an empty list with a total of 0 is still cached. Types 0 and 1
			// write the same file name with different last arguments.
			if (pendingRooms != null && pendingRooms.size() > 0 || totalCount >= 0) {
				if (requestType == 0) {
					CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "recommendmorerank.xml"
							+ owner.activity.classId, response, 0);
				} else if (requestType == 1) {
					CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "recommendmorerank.xml"
							+ owner.activity.classId, response, 1);
				}

			}
		} catch (Exception e) {
			// On a parse failure, an enabled loading overlay is re-shown. Type 0 gets a
			// network-error toast, while other types null pendingRooms, so onResponse takes its
			// no-data path.
			e.printStackTrace();
			if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled()) {
				owner.activity.loadingProgress.postShowLoading("", 0);
			}
			if (requestType == 0) {
				ToastUtils.showShort(owner.activity,
						owner.activity.getResources().getString(R.string.network_error));
			} else {
				pendingRooms = null;
			}
		}

	}

	@Override
	public void onTimeout() {
		Logger2.log(owner.activity.TAG, "网络超时");
		if (onComplete != null) {
			// Posted to the main looper explicitly, so the callback runs on the UI thread.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(onComplete);
		}

		if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.postShowLoading("", 0);
		}

		// Type 0 gets a timeout toast and a hidden footer; other types show the failed footer.
		if (requestType == 0) {
			ToastUtils.showShort(owner.activity,
					owner.activity.getResources().getString(R.string.network_timeout));
			if (owner.activity.footerView != null) {
				owner.activity.footerView.hideAll();
			}
		} else if (owner.activity.footerView != null) {
			owner.activity.footerView.showFailed();
		}

		// Cleared here as in onResponse, so requestTask is null after either ending.
		owner.requestTask = null;
	}

}
