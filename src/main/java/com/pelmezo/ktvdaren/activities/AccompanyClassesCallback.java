/*
 * Network-task callback that loads the accompaniment class lists into DiangeTabActivityStyle2.
 * onParse runs the response bytes through ClassListHandler and keeps its banner list, normal list,
 * document-started flag and document-ended flag. onResponse reads those fields. When both flags
 * are true it fills the banner pager, page indicator and class list; otherwise it shows a
 * network-error toast. Each ending, timeout included, clears currentRequest and runs onDone.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.AccompanyBannerAdapter;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ClassListHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.Track;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class AccompanyClassesCallback extends AbstractTask {

	List<Track> accompanyClasses;
	List<Track> secondaryClasses;
	final DiangeTabActivityStyle2 activity;
	final Runnable onDone;
	/**
	 * Copied from the handler's document-started and document-ended flags. For a new instance both
	 * stay false if parsing throws, which sends onResponse to its error branch.
	 */
	boolean classesOk;
	boolean extraOk;

	AccompanyClassesCallback(DiangeTabActivityStyle2 a, Runnable r) {
		activity = a;
		onDone = r;
	}

	@Override
	public void onResponse(byte[] buffer) {
		activity.currentRequest = null;
		if (classesOk && extraOk) {
			((AccompanyBannerAdapter) activity.pagerAdapter)
					.setEntities(accompanyClasses);
			activity.bannerPager.getAdapter().notifyDataSetChanged();
			activity.bannerPager.onPageSelected(0);
			activity.classAdapter
					.setItems(secondaryClasses);
			activity.classAdapter.notifyDataSetChanged();
			// The display count is read after setEntities, so the indicator matches the new banner
			// list.
			activity.pageIndicator
					.setPageCount(((AccompanyBannerAdapter) activity.pagerAdapter)
							.getDisplayCount());
			// Auto-play starts only while the window is both focused and selected.
			if (activity.windowFocused && activity.windowSelected) {
				activity.bannerPager.scheduleAutoPlay();
			}
			if (activity.loadingProgress != null
					&& activity.loadingProgress.isLoadingEnabled()) {
				activity.loadingProgress.hideLoading();
			}
			if (onDone != null) {
				onDone.run();
			}
		} else {
			ToastUtils.showShort(activity, activity
					.getString(R.string.network_error));
			if (activity.loadingProgress != null
					&& activity.loadingProgress.isLoadingEnabled()) {
				activity.loadingProgress.showLoadingBriefly("", 0);
			}
			if (onDone != null) {
				onDone.run();
			}
		}
	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(byte[] buffer) {
		try {
			ClassListHandler h = new XmlParser<ClassListHandler>().parse(
					new ClassListHandler(), buffer);
			classesOk = h.isDocumentStarted();
			extraOk = h.isDocumentEnded();
			accompanyClasses = h.getBannerList();
			secondaryClasses = h.getNormalList();
			// Only a response whose document started is cached, as raw bytes under
			// accompanyclasses.xml in the offline data directory.
			if (classesOk) {
				CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir,
						"accompanyclasses.xml", buffer, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout() {
		// On timeout, onDone runs before the loading view and toast change.
		activity.currentRequest = null;
		if (onDone != null) {
			onDone.run();
		}
		if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.showLoadingBriefly("", 0);
		}
		ToastUtils.showShort(activity, activity.getResources().getString(
				R.string.network_timeout));
	}
}
