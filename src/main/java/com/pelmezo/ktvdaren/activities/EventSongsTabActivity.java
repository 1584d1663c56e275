/*
 * Lists an event's song entries for one tab, as UserProfiles in a list or a grid, following the
 * same flow as EventParticipantsTabActivity. Pages of 30 come from ActivityService.aspx method
 * gettabdata with DataType=1 and are parsed by SongsTask through ActivityDataParser. The raw bytes
 * are written under the cache name event_<id>_<tabKey>.xml. The tab with activity id 51 loads as
 * soon as its list is set up. Every tab hands its scroll detector to the parent EventActivityGroup
 * on selection, and reloads then if more than five minutes have passed since its last reload.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdaren.adapter.ArrayListAdapter;
import com.pelmezo.ktvdaren.adapter.EventSongGridAdapter;
import com.pelmezo.ktvdaren.adapter.EventSongListAdapter;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ActivityDataParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.UserProfile;
import com.pelmezo.ktvdarenlib.util.XmlParser;

public class EventSongsTabActivity extends DataListTabActivity<UserProfile> {

	private int displayType = -1;
	private int rankingBy = -1;
	private int eventId;
	private String cacheName;
	private ContainerScrollView.ListViewTargetDetector detector;
	private String tabKey;
	/**
	 * Zero until onWindowSelected starts the first reload, so the first selection reloads unless
	 * the device has been up for less than five minutes.
	 */
	private long lastRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent data = getIntent();
		eventId = data.getIntExtra("eventId", 0);
		displayType = data.getIntExtra("displayType", 0);
		rankingBy = data.getIntExtra("rankingBy", 0);
		tabKey = data.getStringExtra("tabDataKey");
		
		cacheName = new StringBuilder("event_").append(eventId).append("_")
				.append(tabKey).append(".xml").toString();
		
		// Extras are read before super.onCreate, so the display type and ranking are set when the
		// base setup runs.
		super.onCreate(savedInstanceState);
		detector = new ContainerScrollView.ListViewTargetDetector(listView);
		pageSize = 30;
		
		if(getActivityId() == 51) {
			AbstractActivityGroup parent = getParentGroup();
			if (parent != null && parent instanceof EventActivityGroup) {
				((EventActivityGroup) parent).setTargetDetector(detector);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initListView() {
		super.initListView();
		// The grid display drops the list divider, and other display types keep it.
		if(displayType == 1) listView.setDivider(null);
		if (getActivityId() == 51) {
			// Other tabs wait for onWindowSelected before loading.
			scheduleReload();
		}
	}

	class SongsTask extends DataListTabActivity<UserProfile>.DataCallback {

		public SongsTask(Runnable pendingRunnable,
				int responseUnRevoke) {
			super(pendingRunnable, responseUnRevoke);
		}

		@Override
		protected void parseItems(byte[] bytes) {
			ActivityDataParser handler = (ActivityDataParser) new XmlParser<>().parse(
					new ActivityDataParser(), bytes);
			items = handler.getActivityList();
			totalCount = handler.getTotal();
		}
		
	}

	@Override
	public ArrayListAdapter<UserProfile> createAdapter() {
		ArrayListAdapter<UserProfile> adapter = null;
		// displayType values other than 0 and 1 yield a null adapter.
		switch (displayType) {
		case 0: {
			EventSongListAdapter songlistAdapter = new EventSongListAdapter(
					this, rankingBy);
			adapter = songlistAdapter;
			break;
		}
		case 1: {
			EventSongGridAdapter songgridAdapter = new EventSongGridAdapter(
					this, rankingBy);
			adapter = songgridAdapter;
			break;
		}
		}
		return adapter;
	}

	@Override
	public void handleData(byte[] data, int responseUnRevoke) {
		CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir,
				cacheName, data, responseUnRevoke == 0 ? 1 : 0);
	}

	@Override
	public String getServiceName(int responseUnRevoke) {
		return "ActivityService.aspx";
	}

	@Override
	public String getMethodName(int responseUnRevoke) {
		return "gettabdata";
	}

	@Override
	public String buildQuery(int responseUnRevoke, int nodeIndex) {
		// nodeIndex 0, tabKey top and eventId 7 give
		// RecordStart=0&RecordCount=30&TabName=top&ActivityId=7&DataType=1.
		String query = String.format("RecordStart=%d&RecordCount=%d" +
				"&TabName=%s&ActivityId=%d&DataType=1",
				nodeIndex, 30, tabKey, eventId);
		return query;
	}

	@Override
	public DataListTabActivity<UserProfile>.DataCallback createCallback(Runnable pendingRunnable,
			int responseUnRevoke) {
		return new SongsTask(pendingRunnable, responseUnRevoke);
	}
	
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		AbstractActivityGroup parent = getParentGroup();
		if (parent != null && parent instanceof EventActivityGroup) {
			((EventActivityGroup) parent).setTargetDetector(detector);
		}
		long curTime = SystemClock.uptimeMillis();
		// 300000 ms is five minutes. It is measured with uptimeMillis, so wall-clock changes do
		// not affect it.
		if(curTime - lastRefresh > 300000L) {
			scheduleReload();
			lastRefresh = curTime;
		}
		Log.d("MobclickAgent", "");
	}
	
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		// These selection hooks restore the window's bitmaps when selection is cleared and recycle
		// them when it changes.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}
	
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
}
