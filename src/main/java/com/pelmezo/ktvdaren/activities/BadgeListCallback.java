/*
 * Handles the reply listing the badges the user owns. onParse parses the bytes with
 * BadgeInfoHandler into items. onResponse, in mode 0, then stores them as the activity's
 * tempBadges and marks them within the full badge list before redrawing. Unlike BadgeAllCallback,
 * this class writes no cache and never clears host.task. Every ending hides the loading state and
 * posts the optional callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.BadgeInfoHandler;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class BadgeListCallback extends AbstractTask {
	final NewBadgesAty.BadgeAdapter host;
	final int mode;
	final Runnable callback;
	private ArrayList<BadgeInfo> items;

	BadgeListCallback(NewBadgesAty.BadgeAdapter adapter, int mode, Runnable callback) {
		host = adapter;
		this.mode = mode;
		this.callback = callback;
	}

	@Override
	public void onResponse(byte[] bytes) {
		// Missing or empty items always produce a load-failure toast, whatever the mode.
		if (items == null || items.size() <= 0) {
			// 显示label
			if (host.activity.footerView != null)

			{
				if (mode == 0)
					host.activity.footerView.hideAll();
				else
					host.activity.footerView.showNoMore();
			}
			// Toast
			ToastUtils.showShort(host.activity, "加载数据失败！");
		} else {
			if (mode == 0) {
				// tempBadges keeps the owned list, so later pages from BadgeAllCallback can be
				// marked without another request.
				host.activity.tempBadges = items;
				host.markOwnedBadges(host.activity.badges,
						host.activity.tempBadges);
				host.activity.adapter.notifyDataSetChanged();
			}
			items = null;
		}
		// hide footerView
		if (host.activity.footerView != null) {
			// The footer ends up hidden in every case, which replaces the no-more state set above.
			host.activity.footerView.hideAll();
		}
		if (host.activity.loadingView != null
				&& host.activity.loadingView.isLoadingEnabled()) {
			host.activity.loadingView.hideLoading();
		}

		if (callback != null) {
			new Handler().post(callback);
		}
	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(byte[] bytes) {
		try {
			XmlParser<BadgeInfoHandler> parser = new XmlParser<BadgeInfoHandler>();
			BadgeInfoHandler dataHandler = parser.parse(new BadgeInfoHandler(),
					bytes);
			if (items == null) {
				items = new ArrayList<BadgeInfo>();
			} else {
				items.clear();
			}
			items = dataHandler.getBadges();
		} catch (Exception e) {
			e.printStackTrace();
			if (host.activity.loadingView != null
					&& host.activity.loadingView.isLoadingEnabled()) {
				host.activity.loadingView.showLoadingBriefly("", 0);
			}
			// A parse error shows a toast in mode 0. In other modes it clears items, so onResponse
			// shows the failure path.
			if (mode == 0) {
				ToastUtils.showShort(host.activity, host.activity
						.getResources().getString(R.string.network_error));
			} else {
				items = null;
			}
		}
	}

	@Override
	public void onTimeout() {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(callback);
		}
		if (host.activity.loadingView != null
				&& host.activity.loadingView.isLoadingEnabled()) {
			host.activity.loadingView.showLoadingBriefly("", 0);
		}
		if (mode == 0) {
			ToastUtils.showShort(host.activity, host.activity.getResources()
					.getString(R.string.network_timeout));
			if (host.activity.footerView != null) {
				host.activity.footerView.hideAll();
			}
		} else {
			if (host.activity.footerView != null) {
				host.activity.footerView.showFailed();
			}
		}

	}
}
