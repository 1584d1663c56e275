/*
 * Shows the full list of events as a pull-to-refresh list that grows page by page. On creation it
 * first fills the adapter from the cached events.xml records in the offline data directory, then
 * requests page 1 from the service. When the scroll listener reaches the footer it calls
 * onLoadMore, which asks for the page after those already held. Only one request is kept in
 * currentRequest, and starting a new load cancels the previous one. The activity adds itself to
 * ActivityStack on creation and removes itself on destroy.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.FooterLoadScrollListener;
import com.pelmezo.ktvdaren.util.FooterLoadScrollListener.LoadMoreListener;
import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class EventsAllActivity extends BasicActivity implements
		OnClickListener, LoadMoreListener {

	private View backButton;
	PullToRefreshListView listView;
	EventListAdapter adapter;
	LoadingDataProgress loadingProgress;
	private FooterLoadScrollListener scrollListener;
	ListFooterLoadView footerView;
	private Runnable refreshRunnable;
	/**
	 * Handle of the in-flight service request, kept so the next loadEvents can cancel it before
	 * issuing another.
	 */
	ServiceRequest.RequestHandle currentRequest;

	public EventsAllActivity() {
		super();
		this.refreshRunnable = new AllEventsRefreshRunnable(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this call comes ahead of
		// the layout being set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_activity);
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
		backButton.setOnClickListener(this);
		listView.setShowRapidUpwardSlidingPanel(true);
		// 代表顶端无需空出
		listView.setTopHeadHeight(0);
		listView.setHeaderDividersEnabled(false);
		AllEventsLoadRunnable loadTask = new AllEventsLoadRunnable(this);
		listView.setTask(loadTask);

		// add pull to refresh hint view
		LayoutInflater inflater = LayoutInflater.from(this);
		View hintView = inflater.inflate(R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);

		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new LoadMoreClickListener3(this));
		listView.addFooterView(footerView);

		// The scroll listener watches the footer and calls back into this activity, its
		// LoadMoreListener, through onLoadMore.
		scrollListener = new FooterLoadScrollListener(footerView, listView);
		listView.setOnScrollListener(scrollListener);
		scrollListener.setLoadMoreListener(this);
		listView.setOnItemClickListener(new AllEventItemClickListener(this));
		// The adapter must exist and be attached before loadCachedEvents runs below, since that
		// method fills it directly.
		adapter = new EventListAdapter();
		listView.setAdapter(adapter);
		loadingProgress.setVisibility(View.GONE);
		// The cache is read before the network reload so stored events show at once; the boolean
		// from loadCachedEvents is passed straight to setEnable.
		loadingProgress.setEnable(loadCachedEvents());
		reloadEvents();
	}

	private void findViews() {
		backButton = findViewById(R.id.topbar_btn_back);
		listView = (PullToRefreshListView) findViewById(R.id.events_listview);
		TextView txtTitle = (TextView) findViewById(R.id.topbar_txt_title);
		txtTitle.setText(R.string.activity_title_events_more);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.events_loading);
	}

	/**
	 * Holds the FeedItems shown in the list; each row is an EventItemView bound to the item at its
	 * position.
	 */
	class EventListAdapter extends BaseAdapter {
		private int style;
		List<FeedItem> items = new ArrayList<FeedItem>();

		public EventListAdapter() {
		}

		public void clear() {
			this.items.clear();
		}

		/**
		 * Appends without notifying the list and skips null entries, so the caller must call
		 * notifyDataSetChanged afterwards, as loadCachedEvents does.
		 */
		public void addItems(List<FeedItem> items) {
			for (int i = 0, n = items.size(); i < n; i++) {
				FeedItem item = items.get(i);
				if (item != null) {
					this.items.add(item);
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Null-safe count used by loadEvents to work out the next page number.
		 */
		public int getSize() {
			return items == null ? 0 : items.size();
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		/**
		 * Replaces the contents and notifies the list; unlike addItems it keeps null entries.
		 */
		public void setItems(List<FeedItem> items) {
			if (this.items == null) {
				this.items = new ArrayList<FeedItem>();
			}
			this.items.clear();
			if (items != null) {
				for (FeedItem bannerEntity : items) {
					this.items.add(bannerEntity);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions yield null rather than throwing.
			return ((position < 0) || (position >= getCount())) ? null
					: (FeedItem) items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(EventsAllActivity.this);
				v = (EventItemView) inflater.inflate(R.layout.event_list_item, null);
			} else {
				v = (EventItemView) convertView;
			}
			((EventItemView) v).setItem((FeedItem) getItem(position));
			return v;
		}
	}

	public void reloadEvents() {
		loadEvents(null, 0);
	}

	/**
	 * Mode 0 restarts at page 1 and mode 1 fetches the next page; any other mode still cancels the
	 * current request but then returns without sending a new one. The from runnable and the mode
	 * are handed to AllEventsCallback.
	 */
	void loadEvents(Runnable from, int mode) {
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		int pageIndex = 1;
		switch (mode) {
		case 0:
			pageIndex = 1;
			break;
		// In mode 1, 30 held items give (30 + 14) / 15 + 1 = 3, so the third page is requested; an
		// empty list gives page 1.
		case 1:
			// 每页15条，取下一页的页码
			pageIndex = (adapter.getSize() + 15 - 1) / 15 + 1;
			break;
		default:
			return;
		}
		// s=15 must match the page size of 15 assumed in the mode 1 arithmetic above.
		String queryArgs = "i=" + pageIndex + "&s=15&ntp=1";
		currentRequest = new ServiceRequest("ActivityService.aspx",
				"newgetallactivity", queryArgs).execute(new AllEventsCallback(this, mode, from));
	}

	/**
	 * Returns true only if at least one cached record exists and every record parses to a
	 * non-empty activity list. Records are appended in order after a single clear; a parse
	 * exception keeps whatever was added so far and returns false. With no cache the adapter is
	 * left untouched but is still notified.
	 */
	boolean loadCachedEvents() {
		boolean isCompleted = false;
		ArrayList<?> cached = CacheImageUtil.readCachedRecords(
				StoragePaths.offlineDataDir, "events.xml");
		if (cached != null && cached.size() > 0) {
			boolean ok = true;
			adapter.clear();
			try {
				for (int i = 0; i < cached.size(); i++) {
					ChildActivityParser parser = new XmlParser<ChildActivityParser>().parse(
							new ChildActivityParser(),
							(byte[]) cached.get(i));
					List<FeedItem> items = parser.getActivityList();
					if (items != null && items.size() > 0) {
						adapter.addItems(items);
					} else {
						ok = false;
					}
				}
				isCompleted = ok;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		return isCompleted;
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
	protected void onStackPush(int index) {
		// Both push and pop report the fixed id 99 to the parent group, whatever the index.
		getParentGroup().onWindowCreated(99);
	}

	@Override
	protected void onStackPop(int index) {
		getParentGroup().onWindowDestroyed(99);
	}

	@Override
	protected void onStackClear(int index) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before the superclass teardown, pairing the add made in onCreate.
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

	/**
	 * Called by the footer scroll listener to fetch the page after those already held.
	 */
	@Override
	public void onLoadMore() {
		loadEvents(null, 1);
	}
}
