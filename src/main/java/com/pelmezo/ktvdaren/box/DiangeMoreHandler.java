package com.pelmezo.ktvdaren.box;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * Loads a further page and appends it to the adapter; it never replaces the existing songs.
 */
class DiangeMoreHandler extends AbstractTask {

	final ThunderBoxDiangeTabActivity activity;
	final Runnable onFinish;

	DiangeMoreHandler(ThunderBoxDiangeTabActivity activity,
			Runnable onFinish) {

		this.activity = activity;
		this.onFinish = onFinish;
	}

	List<AccompanyTrack> songs;

	@Override
	public void onResponse(byte[] data) {

		activity.pendingRequest = null;
		// Null songs (parse failure) and an empty page are handled the same way.
		if ((songs != null) && (songs.size() > 0)) {
			// 加载更多
			activity.adapter.addSongs(songs);
			activity.adapter.notifyDataSetChanged();
			
			activity.footerView.hideAll();
		} else {
			// With 40 songs shown and spareCount 40, an empty page means the list is complete;
			// below that it counts as a failed load.
			if (activity.adapter.getCount() >= activity.spareCount) {
				activity.footerView.showNoMore();
			} else {
				activity.footerView.showFailed();
			}
			ToastUtils.showShort(activity,
					activity.getString(R.string.network_error));
		}

		if (onFinish != null) {
			onFinish.run();
		}
	}

	@Override
	@SuppressLint({ "ParserError" })
	public void onParse(byte[] data) {

		try {
			XmlParser<AccompanimentXmlHandler> xmlParser = new XmlParser<AccompanimentXmlHandler>();

			AccompanimentXmlHandler handler = xmlParser
					.parse(new AccompanimentXmlHandler(), data);

			songs = handler.getAccompaniments();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout() {
		activity.pendingRequest = null;
		// The footer is set to failed so the user can retry loading more.
		activity.footerView.showFailed();
		if (onFinish != null) {
			onFinish.run();
		}
		if ((activity.loadingProgress != null)
				&& (activity.loadingProgress.isLoadingEnabled())) {
			activity.loadingProgress.postShowLoading("", 0);
		}
		ToastUtils.showShort(activity,
				activity.getResources().getString(R.string.network_timeout));
	}

}
