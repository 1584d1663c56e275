/*
 * Lists the families ranked in one event tab, as a page inside EventActivityGroup. It takes the
 * event id, display type, ranking key and tab key from the extras the group builds in
 * onChildAttached. It requests pages of 30 families from the getfamilyactivitydetail service
 * method, parses them with FamilyListParser, and stores each raw reply in a cache file named per
 * event and tab. Selecting the tab registers its list view with the group's scroll view and
 * reloads the list at most once every five minutes.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdaren.adapter.ArrayListAdapter;
import com.pelmezo.ktvdaren.adapter.EventFamilyAdapter;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyListParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.Family;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

public class EventFamiliesTabActivity extends DataListTabActivity<Family>
{
	private int eventId;
	private int displayType = -1;
	private int rankingBy = -1;
	private String tabDataKey;
	private String cacheFileName;

	private long lastRefreshTime;
	private ContainerScrollView.ListViewTargetDetector targetDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extras are read before super.onCreate, so any overridden hook the base class calls
		// during creation sees them. For event 7 and key "a" the cache name is event_7_a.xml.
		Intent intent = getIntent();
		eventId = intent.getIntExtra("eventId", 0);
		displayType = intent.getIntExtra("displayType", 0);
		rankingBy = intent.getIntExtra("rankingBy", 0);
		tabDataKey = intent.getStringExtra("tabDataKey");
		cacheFileName = "event_" + eventId + "_" + tabDataKey + ".xml";
		super.onCreate(savedInstanceState);
		targetDetector = new ContainerScrollView.ListViewTargetDetector(listView);
		// Matches the 30 used as the page size in buildQuery.
		pageSize = 30;
		// 51 is the code EventActivityGroup passes with its first tab. Only that tab registers its
		// detector and loads here; the others do so when selected.
		if (getActivityId() == 51)
		{
			AbstractActivityGroup parent = getParentGroup();
			if (parent != null && parent instanceof EventActivityGroup)
			{
				EventActivityGroup eventGroup = (EventActivityGroup) parent;
				eventGroup.setTargetDetector(targetDetector);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void initListView()
	{
		super.initListView();
		// Display type 1 drops the list dividers.
		if (displayType == 1)
			listView.setDivider(null);

		if (getActivityId() == 51)
			scheduleReload();
	}

	@Override
	public ArrayListAdapter<Family> createAdapter()
	{
		Logger2.log("family", "display_type:" + displayType);
		ArrayListAdapter<Family> adapter;
		switch (displayType)
		{
		case 0:
			adapter = new EventFamilyAdapter(this, rankingBy);
			break;
		default:
			adapter = new EventFamilyAdapter(this, rankingBy);
			break;
		}

		return adapter;
	}

	class FamilyListLoader extends DataCallback
	{
		public FamilyListLoader(Runnable onDone, int mode)
		{
			super(onDone, mode);
		}

		@Override
		protected void parseItems(byte[] response)
		{
			// Fills the inherited items and totalCount from the XML reply.
			FamilyListParser pullParser = new FamilyListParser();
			XmlParser<FamilyListParser> xmlPullParser = new XmlParser<FamilyListParser>();
			pullParser = xmlPullParser.parse(pullParser, response);

			items = pullParser.getFamilyList();
			totalCount = pullParser.getTotal();
		}
	}

	@Override
	public void handleData(byte[] response, int mode)
	{
		// The raw reply is written under the offline data directory, with flag 1 for mode 0 and
		// flag 0 for any other mode.
		CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, cacheFileName, response, mode == 0 ? 1 : 0);
	}

	@Override
	public String getServiceName(int mode)
	{
		return "ActivityService.aspx";
	}

	@Override
	public String getMethodName(int mode)
	{
		return "getfamilyactivitydetail";
	}

	@Override
	public String buildQuery(int mode, int page)
	{
		// Example: eventId 7, page 2 and key "a" give activityid=7&i=2&s=30&TabName=a.
		return String.format("activityid=%d&i=%d&s=%d&TabName=%s", eventId, page, 30, tabDataKey);
	}

	@Override
	public DataCallback createCallback(Runnable onDone, int mode)
	{
		return new FamilyListLoader(onDone, mode);
	}

	@Override
	public void onWindowSelected()
	{
		super.onWindowSelected();
		AbstractActivityGroup parent = getParentGroup();
		if (parent != null && parent instanceof EventActivityGroup)
		{
			EventActivityGroup eventGroup = (EventActivityGroup) parent;
			eventGroup.setTargetDetector(targetDetector);
		}
		// Uses uptime, so wall-clock changes do not affect the interval. lastRefreshTime starts at
		// 0, so the first selection reloads once uptime is past five minutes.
		long current = SystemClock.uptimeMillis();
		if (current - lastRefreshTime > 5 * 60 * 1000)
		{
			scheduleReload();
			lastRefreshTime = current;
		}
		Log.d("MobclickAgent", "");
	}

	@Override
	public void onWindowDeselected()
	{
		super.onWindowDeselected();
	}

	@Override
	public void clearSelection()
	{
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged()
	{
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
}
