/*
 * Shows one folder's listing in the explore activity once a quick scan finishes, writing straight
 * into the activity's fields. It clears the list, puts a ".." entry for the parent folder first,
 * and restores the scroll position saved for the current navigation depth.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.pelmezo.ktvdaren.recording.FileBackedRecord;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;

class LocalAccompanyFolderTask extends com.pelmezo.ktvdaren.recording.scan.LocalScanner.QuickScanTask{
	final LocalAccompanyExploreActivity activity;

	LocalAccompanyFolderTask(LocalAccompanyExploreActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(List<ScanItem> result) {
		showFolderContents(result);
	}
	
	protected void showFolderContents(List<ScanItem> result) {
		// Cleared before the cancel check, so the activity drops its task reference even when the
		// result is discarded.
		activity.directoryListing = null;
		if (isCancelled())
			return;
		activity.adapter.clearItems();
		activity.bottomBar.setVisibility(View.INVISIBLE);
		FileBackedRecord parent = new FileBackedRecord(
				activity.currentDir.getParentFile());
		parent.setName("..（上一级）");
		if (result == null) {
			List<ScanItem> items = new ArrayList<ScanItem>();
			items.add(0, parent);
			activity.adapter.setItems(items);
		} else {
			// The result list itself is changed so the parent entry becomes the first row.
			result.add(0, parent);
			activity.adapter.setItems(result);
			int depth = activity.naviBar.getDepth();
			int size = activity.scrollPositions.size();
			// Saved positions are indexed by depth; e.g. at depth 2 with 4 saved, entry 2 is
			// restored and the loop removes entries 3 and 2, leaving 0 and 1.
			if (size > depth) {
				int[] scrollPosition = activity.scrollPositions.get(depth);
				if (scrollPosition != null) {
					activity.listView.setSelectionFromTop(
							scrollPosition[0],
							scrollPosition[1]);
				}
			} else {
				activity.listView.setSelectionFromTop(0, 0);
			}
			while (size > depth) {
				activity.scrollPositions
						.remove(--size);
			}
		}
	}
}
