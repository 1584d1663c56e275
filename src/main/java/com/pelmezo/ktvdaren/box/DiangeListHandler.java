package com.pelmezo.ktvdaren.box;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * Loads the first page of the song list; onParse fills songs and total, then onResponse applies
 * them to the activity.
 */
class DiangeListHandler extends AbstractTask {

	final ThunderBoxDiangeTabActivity activity;
	final Runnable onFinish;

	DiangeListHandler(ThunderBoxDiangeTabActivity activity,
			Runnable onFinish) {

		this.activity = activity;
		this.onFinish = onFinish;
	}

	List<AccompanyTrack> songs;
	/**
	 * Stays -1 when parsing fails, so onResponse can tell a failed parse from an empty list (total
	 * of 0).
	 */
	int total = -1;

	@Override
	public void onResponse(byte[] data) {

		// Cleared first so a new request can be issued once this one has ended, whatever the
		// outcome.
		activity.pendingRequest = null;
		// 无论正常加载还是刷新
		activity.footerView.hideAll();

		// A negative total means onParse threw before setting it; the list is left unchanged and
		// an error is shown.
		if (total < 0) {
			ToastUtils.showShort(activity,
					activity.getString(R.string.network_error));
			if ((activity.loadingProgress != null)
					&& (activity.loadingProgress.isLoadingEnabled())) {
				activity.loadingProgress.postShowLoading("", 0);
			}
			if (onFinish != null) {
				onFinish.run();
			}

		} else {
			// spareCount is later compared with the adapter count to decide between "no more" and
			// "failed" footers.
			activity.spareCount = total;
			activity.adapter.setSongs(songs);
			activity.adapter.notifyDataSetChanged();

			if ((activity.loadingProgress != null)
					&& (activity.loadingProgress.isLoadingEnabled())) {
				activity.loadingProgress.hideLoading();
			}
			if (onFinish != null) {
				onFinish.run();
			}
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
			total = handler.getTotal();

			// Only a non-empty result is cached offline, so an empty reply never overwrites a
			// previously saved list.
			if (total > 0) {
				CacheImageUtil.writeCachedRecord(
						StoragePaths.offlineDataDir,
						"thunderbox_diange_list.xml",
						data, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout() {
		activity.pendingRequest = null;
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
