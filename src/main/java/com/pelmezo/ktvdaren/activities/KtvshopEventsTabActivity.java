/*
 * Shows one shop's events as a paged list. Each load calls the KtvService.aspx method
 * getsinglektvactivity with the shop id and a start record. EventsLoadTask parses the XML reply
 * into SongMeta items, the raw reply is cached to an offline file, and each row is a
 * KtvshopEventsItemView. When getActivityId() is 57, and again on every selection, the tab gives
 * its list scroll detector to the parent KtvshopActivityGroup and schedules a reload; the reload
 * on selection is throttled.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ArrayListAdapter;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.model.KtvshopEventsItemView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.SongMeta;
import com.pelmezo.ktvdarenlib.util.XmlParser;

public class KtvshopEventsTabActivity extends DataListTabActivity<SongMeta>  {

	private long lastRefreshTime;
	private int shopId;
	private String fileName;
	
	private ContainerScrollView.ListViewTargetDetector scrollDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		shopId = intent.getIntExtra("ktvshop_id", -1);
		Log.d("KtvshopEventsTabActivityLOG", "Oncreate");
		fileName = "ktvshopevents.xml";
		// shopId and fileName are set before super.onCreate. The detector is built after it
		// because it wraps listView, which the base class provides.
		super.onCreate(savedInstanceState);	
		scrollDetector = new ContainerScrollView.ListViewTargetDetector(listView);
		// Matches the StartCount of 30 that buildQuery sends.
		pageSize = 30;
		if(getActivityId() == 57){
			AbstractActivityGroup parent = getParentGroup();
			if(parent != null && parent instanceof KtvshopActivityGroup){
				((KtvshopActivityGroup)parent).setScrollDetector(scrollDetector);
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
		Log.d("KtvshopEventsTabActivityLOG", "init");
		listView.setDivider(getResources().getDrawable(R.drawable.listitem_dividerline));
		listView.setOnItemClickListener(new EventItemClickListener2(this));
		// Started as the events tab, the reload is scheduled once the base setup completes.
		if(getActivityId() == 57){
			Log.d("KtvshopEventsTabActivityLOG", "requestUpdateData");
			scheduleReload();
		}
	}
	
	@Override
	public ArrayListAdapter<SongMeta> createAdapter() {
		
		return new EventsAdapter();
	}

	@Override
	public void handleData(byte[] buffer, int loadMode) {
		// Writes the raw reply under the offline data directory with the fixed name
		// ktvshopevents.xml, the same name for every shop. The last argument is 1 for loadMode 0
		// and 0 for any other mode.
		CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, fileName,
				buffer, loadMode == 0 ? 1 : 0);
	}

	@Override
	public String getServiceName(int loadMode) {
		
		return "KtvService.aspx";
	}

	@Override
	public String getMethodName(int loadMode) {
		
		return "getsinglektvactivity";
	}

	@Override
	public String buildQuery(int loadMode, int startRecord) {
		// For shopId 12 and startRecord 30 this gives StoreId=12&StartRecord=30&StartCount=30.
		return String.format("StoreId=%d&StartRecord=%d&StartCount=%d", shopId, startRecord, 30);
	}

	@Override
	public DataListTabActivity<SongMeta>.DataCallback createCallback(
			Runnable pendingAction, int loadMode) {
		
		return new EventsLoadTask(pendingAction, loadMode);
	}
	
	class EventsLoadTask extends DataListTabActivity<SongMeta>.DataCallback {

		@Override
		protected void parseItems(byte[] data) {
			XmlParser<ChildActivityHandler> parser = new XmlParser<ChildActivityHandler>();
			// Sets the callback's items and totalCount from the parsed activities list and the
			// total the reply reports.
			ChildActivityHandler handler = parser.parse(new ChildActivityHandler(), data);
			items = handler.getActivities();
			totalCount = handler.getTotal();
		}

		public EventsLoadTask(Runnable pendingAction, int loadMode) {
			super(pendingAction, loadMode);
		}
	}
	

	
	class EventsAdapter extends ArrayListAdapter<SongMeta> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KtvshopEventsItemView itemView = null;
			// Recycled rows are reused as they are. New rows are inflated without a parent and
			// cast to KtvshopEventsItemView, so the layout's root must be that type.
			if(convertView == null){
				itemView = (KtvshopEventsItemView)LayoutInflater.from(KtvshopEventsTabActivity.this)
						.inflate(R.layout.ktvshop_events_listitem, null);
			}
			else{
				itemView = (KtvshopEventsItemView)convertView;
			}
			SongMeta sm = (SongMeta) getItem(position);
			itemView.setItem(sm);
		
			return itemView;
		}
		
	}

	@Override
	public void onWindowSelected() {
		Log.d("Activity", "EventSongListActivity selected");
		super.onWindowSelected();
		AbstractActivityGroup parent = getParentGroup();
		if(parent != null && parent instanceof KtvshopActivityGroup){
			((KtvshopActivityGroup)parent).setScrollDetector(scrollDetector);
		}
		long timeNow = SystemClock.uptimeMillis();
		// lastRefreshTime starts at 0, so the first selection reloads only once uptime exceeds
		// five minutes. For example, selections at uptime 1,000,000 and 1,200,000 ms give a delta
		// of 200,000, so the second one does not reload.
		long delta = timeNow - lastRefreshTime;
		// refresh at most every five minutes
		if(delta > 300000L){
			scheduleReload();
			lastRefreshTime = timeNow;
		}
	}
	

}
