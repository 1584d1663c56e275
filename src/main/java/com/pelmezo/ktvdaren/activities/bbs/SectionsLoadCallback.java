/*
 * Parses a section page in onParse and writes the raw reply to the disk cache when it holds
 * sections; onResponse then applies the page to the section adapter. Timeouts take the same
 * failure path as a failed parse. Every result ends in finish, which posts the optional completion
 * runnable afterwards.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.Handler;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BbsSectionHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AlbumItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * Loads one page of BBS sections. Type 0 replaces the list and the cache file that
 * loadLocalSections reads at the next start; type 1 appends the page to both.
 */
class SectionsLoadCallback extends AbstractTask {

	final BBSSectionActivity.SectionAdapter owner;
	final int loadType;
	final Runnable completion;

	private ArrayList<AlbumItem> sections;
	private int total = -1;

	SectionsLoadCallback(BBSSectionActivity.SectionAdapter owner, int type, Runnable completion) {
		this.owner = owner;
		this.loadType = type;
		this.completion = completion;
	}

	@Override
	public void onParse(byte[] data) {
		try {
			BbsSectionHandler handler = new XmlParser<BbsSectionHandler>().parse(new BbsSectionHandler(), data);
			sections = handler.getSections();
			total = handler.getTotalCount();
			// An empty or failed page never touches the cache file, so the last good list stays
			// for the next start; any load type other than 0 is written with mode 1.
			if (sections != null && sections.size() > 0) {
				CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "bbs_sections.xml", data,
						loadType == 0 ? 0 : 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sections = null;
		}
	}

	@Override
	public void onResponse(byte[] data) {
		BBSSectionActivity activity = owner.activity;
		hideProgress(activity);
		if (sections == null) {
			showFailure(activity, R.string.network_error);
		} else if (loadType == 0) {
			owner.clearSections();
			// The adapter is cleared first, so a refresh never keeps old sections; setPage
			// receives the total count from the reply.
			owner.setPage(total);
			owner.addSections(sections);
			owner.notifyDataSetChanged();
			activity.footerView.hideAll();
		} else if (sections.size() > 0) {
			// A next page only adds its sections, and the footer is hidden instead of set to no
			// more.
			owner.addSections(sections);
			activity.footerView.hideAll();
		} else {
			// An empty next page ends the paging.
			activity.footerView.showNoMore();
		}
		finish();
	}

	@Override
	public void onTimeout() {
		BBSSectionActivity activity = owner.activity;
		hideProgress(activity);
		showFailure(activity, R.string.network_timeout);
		finish();
	}

	private void hideProgress(BBSSectionActivity activity) {
		if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.hideLoading();
		}
	}

	// A failed next page offers the retry footer; a failed refresh keeps the list and shows a toast.
	private void showFailure(BBSSectionActivity activity, int messageId) {
		if (loadType == 1) {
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
