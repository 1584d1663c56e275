/*
 * Shows the event list with pull-to-refresh and a footer item that opens all events. initViews
 * wires the list to EventsAdapter and fills the adapter from cached events.xml records. It enables
 * the loading progress only when that cache parsed fully, then schedules AdapterClearRunnable 200
 * ms later on the shared main handler. EventsAdapter holds the FeedItems and issues the network
 * request in loadEvents, cancelling any earlier one, and EventsListCallback handles the reply. The
 * list is given EventsLoadRunnable as its task, and item clicks go to EventItemClickListener.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventItemView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends BasicActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private View			topBackButton;
	PullToRefreshListView	listView;
	EventsAdapter			adapter;
	LoadingDataProgress		loadingProgress;
	private FrameLayout		footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.events_activity);
		initViews();
		ActivityStack.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		findViews();
		topBackButton.setOnClickListener(this);
		listView.setShowRapidUpwardSlidingPanel(true);
		listView.setTopHeadHeight(0);
		listView.setHeaderDividersEnabled(false);
		footerView.setOnClickListener(new OpenAllEventsClickListener(this));
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footerView);
		adapter = new EventsAdapter();
		listView.setAdapter(adapter);
		EventsLoadRunnable loadTask = new EventsLoadRunnable(this);
		listView.setTask(loadTask);
		View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.list_hintview_height));
		hintView.setLayoutParams(params);
		listView.setPullnReleaseHintView(hintView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new EventItemClickListener(
				this));
		
		// The progress view starts hidden, and the cache result only switches it between enabled
		// and disabled.
		loadingProgress.setVisibility(View.GONE);
		if(adapter.loadCachedEvents()) {
			loadingProgress.setEnable(true);
		} else {
			loadingProgress.setEnable(false);
		}
		
		scheduleRefresh();
	}
	
	/**
	 * Field initializers run when the activity is constructed, so this is already set when
	 * onCreate reaches scheduleRefresh.
	 */
	private Runnable scheduledTask = new AdapterClearRunnable(this);

	private void scheduleRefresh() {
		if(scheduledTask != null) {
			Handler handler = CacheImageUtil.getMainHandler();
			// Removing before posting collapses repeated calls into one run, 200 ms after the
			// latest call.
			handler.removeCallbacks(scheduledTask);
			handler.postDelayed(scheduledTask, 200);
		}
	}

	private void findViews() {
		topBackButton = findViewById(R.id.topbar_btn_back);
		listView = (PullToRefreshListView) findViewById(R.id.events_listview);
		((TextView) findViewById(R.id.topbar_txt_title))
				.setText(R.string.activity_title_events);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.events_loading);
		footerView = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.last_item_event, null);
	}

	class EventsAdapter extends BaseAdapter {
		final EventsActivity activity = EventsActivity.this;
		List<FeedItem>	items	= new ArrayList<FeedItem>();

		public EventsAdapter() {
			super();
		}

		/**
		 * Handle of the request in flight. loadEvents cancels it and replaces it with the new
		 * handle whenever it issues another request.
		 */
		ServiceRequest.RequestHandle requestHandle;

		public void clear() {
			items.clear();
		}

		/**
		 * Appends in order and skips null entries. Existing items stay, so callers clear first to
		 * replace the list.
		 */
		public void addItems(List<FeedItem> nextItems) {
			for (int i = 0, n = nextItems.size(); i < n; i++) {
				FeedItem feedItem = nextItems.get(i);
				if(feedItem != null) items.add(feedItem);
			}
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// Positions outside 0..count-1 give null instead of throwing.
			return (position >= 0 && position < getCount()) ? items
					.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			EventItemView eventItemView = null;
			if (convertView == null) {
				eventItemView = (EventItemView) LayoutInflater.from(
						EventsActivity.this).inflate(
						R.layout.event_list_item, null);

			} else {
				eventItemView = (EventItemView) convertView;
			}
			eventItemView.setItem(((FeedItem) getItem(position)));
			return eventItemView;
		}

		void loadEvents(final Runnable onComplete) {
			if (requestHandle != null) {
				requestHandle.cancel();
				requestHandle = null;
			}
			// The query parameters are fixed, so every call sends the same request. onComplete is
			// handed to EventsListCallback.
			requestHandle = new ServiceRequest("ActivityService.aspx",
					"newgetallactivity", "i=1&s=15&ntp=1", new Object[0])
					.execute(new EventsListCallback(this, onComplete));
		}
		
		/**
		 * Parses each cached record in order and appends its FeedItems. Returns true only when at
		 * least one record exists and every record yields a non-empty list. With three records and
		 * the second one empty, items from the first and third are shown but false is returned. A
		 * parse exception stops at that record and keeps the items already added.
		 */
		boolean loadCachedEvents() {
			boolean ret = false;
			ArrayList<byte[]> recordList = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir,
					"events.xml");
			if (recordList != null && recordList.size() > 0) {
				// adapter is the activity's field, which initViews has already set to this
				// instance before calling here.
				adapter.clear();
				boolean failed = false;
				try {
					for (int i = 0; i < recordList.size(); i++) {
						ChildActivityParser parser = (ChildActivityParser) new XmlParser<>()
								.parse(new ChildActivityParser(), recordList.get(i));
						List<FeedItem> tempList = parser.getActivityList();
						if(tempList != null && tempList.size() > 0) {
							adapter.addItems(tempList);
						} else {
							failed = true;
						}
					}
					if(!failed) ret = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Notified on every path, including when there is no cache, so the list redraws from
			// the current items.
			adapter.notifyDataSetChanged();
			return ret;
		}
	}
	
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
	}
	
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
	}

	@Override
	protected void onStackPush(int status) {
	}

	@Override
	protected void onStackPop(int status) {
	}

	@Override
	protected void onStackClear(int status) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this activity as its click listener.
		switch (v.getId()) {
		case R.id.topbar_btn_back: {
			finish();
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
	}
	
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
	}
}
