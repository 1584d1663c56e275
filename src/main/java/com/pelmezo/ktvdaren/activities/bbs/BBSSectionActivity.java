/*
 * Shows the forum's section list in a pull-to-refresh list that pages in 30 sections at a time. On
 * creation, the adapter is filled from the offline cache file, and SectionInitialLoadRunnable is
 * posted 200 ms later to fetch fresh data. Scrolling to the bottom asks for the next page through
 * SectionAdapter.requestSections, whose reply goes to SectionsLoadCallback, and the footer view's
 * status decides when paging may start. Tapping a row opens BBSSectionDetailActivity with that
 * section's id, name and post flag.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.BBSItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.XMLHandler.BbsSectionHandler;
import com.pelmezo.ktvdarenlib.model.AlbumItem;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BBSSectionActivity extends BaseAty implements
		AbsListView.OnScrollListener {
	PullToRefreshListView listView; // 列表
	SectionAdapter adapter; // adapter
	LoadingDataProgress loadingProgress; // 加载框
	ListFooterLoadView footerView;
	private View backButton;
	String tag = "BBSSectionActivity";
	private Handler handler = new Handler();
	/**
	 * scheduleRefresh does nothing while this is null.
	 */
	private Runnable pendingTask = new SectionInitialLoadRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_section_activity);
		initViews();
		((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View) listView.getParent()).setPadding(0, 0, 0, 0);
	}
	
	private void initViews() {
		backButton = this.findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new SectionCloseListener(this));
		TextView titleView = (TextView) this.findViewById(R.id.topbar_txt_title);
		titleView.setText(R.string.activity_title_bbs);
		listView = (PullToRefreshListView) this
				.findViewById(R.id.bbs_listview);
		listView.setTopHeadHeight(0);
		listView.setHeaderDividersEnabled(false);
		SectionRefreshRunnable r = new SectionRefreshRunnable(this);
		listView.setTask(r);
		View v = LayoutInflater.from(this)
				.inflate(R.layout.list_header_hint, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.list_hintview_height));
		v.setLayoutParams(lp);
		listView.setPullnReleaseHintView(v);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		// The footer starts hidden and only shows loading once onScroll decides to fetch another
		// page.
		footerView.hideAll();
		footerView.setOnClickListener(new SectionFooterClickListener(this));
		listView.addFooterView(footerView);
		adapter = new SectionAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		loadingProgress = (LoadingDataProgress) this
				.findViewById(R.id.bbs_loading);
		loadingProgress.setVisibility(View.GONE);
		// If every cached record parsed to a non-empty list, the loading indicator stays disabled;
		// otherwise it is enabled while the network load runs.
		if (adapter.loadLocalSections()) {
			Logger2.debug(tag, "载入本地数据成功");
			if (loadingProgress != null) {
				loadingProgress.setEnable(false);						
			}
		} else {
			Logger2.debug(tag, "载入本地数据失败");
			if (loadingProgress != null) {
				loadingProgress.setEnable(true);						
			}
		}
		// The network refresh is scheduled whether or not the cache loaded.
		scheduleRefresh();
	}
		
	public void scheduleRefresh() {
		if (pendingTask != null) {
			// Removing the pending callback first makes repeated calls within 200 ms collapse into
			// a single post.
			handler.removeCallbacks(pendingTask);
			handler.postDelayed(pendingTask, 200);	
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 加载更多时的逻辑
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int count = listView.getChildCount();
		// Nothing happens until at least one data row is laid out besides the header and footer
		// views.
		if (count > listView.getHeaderViewsCount()
				+ listView.getFooterViewsCount()) {
			// Paging starts only when the footer is attached to this list and the last child
			// reaches the list's bottom edge.
			if (this.footerView.getParent() == listView
					&& listView
							.getChildAt(listView.getChildCount() - 1)
							.getBottom() >= listView.getHeight()) {
				if (this.footerView.getStatus() == 0) {
					// Requiring the first visible position to be past the headers stops a short
					// list that fits on screen from paging at once.
					if (listView.getFirstVisiblePosition() > listView
							.getHeaderViewsCount()) {
						this.footerView.showLoading();
						adapter.requestSections(null, 1);
					}
				}
			} else if (this.footerView.getStatus() == 2
					|| this.footerView.getStatus() == 3) {
				this.footerView.hideAll();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "mainactivity onActivityResult requestCode = " + requestCode + "  resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the loaded sections in display order, the page value taken from the cache, and the
	 * handle of the latest request.
	 */
	public class SectionAdapter extends BaseAdapter {
		final BBSSectionActivity activity = BBSSectionActivity.this;
		private List<AlbumItem> sections;
		private int page = 0;
		ServiceRequest.RequestHandle request;

		public SectionAdapter() {
			if (sections == null) {
				sections = new ArrayList<AlbumItem>();
			} else {
				sections.clear();
			}
		}

		public int getPage() {
			return page;
		}

		public void setPage(int pg) {
			page = pg;
		}

		/**
		 * Appends the given items, notifies the list, and returns the new total; a null argument
		 * only returns the current size, without notifying.
		 */
		public int addSections(ArrayList<AlbumItem> sections) {
			if (this.sections == null) {
				this.sections = new ArrayList<AlbumItem>();
			}
			int count = 0;
			if (sections == null)
			{
				count = this.sections.size();
			} else
			{
				for (int i = 0; i < sections.size(); i++)
				{
					this.sections.add(sections.get(i));
				}
				notifyDataSetChanged();
				count = this.sections.size();
			}
			return count;
		}

		public void clearSections() {
			if (this.sections != null) {
				this.sections.clear();
			} else {
				this.sections = new ArrayList<AlbumItem>();
			}
		}
		
		public int sectionCount() {
			return sections == null ? 0 : sections.size();
		}

		@Override
		public int getCount() {
			// getCount and getItem recreate the list if it is null, so the adapter never reads a
			// null list.
			if (sections == null) {
				sections = new ArrayList<AlbumItem>();
			}
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			if (sections == null) {
				sections = new ArrayList<AlbumItem>();
			}
			if (position < 0 || position >= sections.size()) {
				return null;
			}
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		final void requestSections(final Runnable completedTask, int type) {
			// Any previous request is cancelled before a new one is started.
			ServiceRequest.RequestHandle toCancel = request;
			if (toCancel != null) {
				toCancel.cancel();
			}

			String param = null;
			int i = 0;
			// Type 0 reloads from page 1. Type 1 computes the next page by ceiling division: 45
			// loaded sections gives (45+29)/30+1 = 3, and 30 gives 2. Any other type returns after
			// the cancel and sends nothing.
			if (type == 0) {
				i = 1;
			} else if (type == 1) {
				// next page to fetch, 30 sections per page
				i = (adapter.sectionCount() + 30 - 1)
						/ 30 + 1;
			} else {
				return;
			}
			// For page 3 this builds i=3&s=30 for the get_bbs_section call.
			param = String.format(Locale.getDefault(), "i=%d&s=%d", i,
					30);
			request = new ServiceRequest("bbsService.aspx",
					"get_bbs_section", param, new Object[0]).execute(new SectionsLoadCallback(this, type,
							completedTask));
		}

		/**
		 * Clears the current sections and appends each cached record's parsed sections in order,
		 * taking the page value from the first record's total count. Returns true only when
		 * records exist, each one parses to a non-empty list, and no exception is thrown.
		 */
		public boolean loadLocalSections() {
			String filename = "bbs_sections.xml";
			boolean hasLoadedCache = false;
			boolean allLoaded = true;
			ArrayList<byte[]> loadedList = CacheImageUtil
					.readCachedRecords(StoragePaths.offlineDataDir,
							filename);
			int loadedPage = 0;
			if (loadedList != null && loadedList.size() > 0) {
				BBSSectionActivity.this.adapter.clearSections();
				try {
					ArrayList<AlbumItem> hasSections = null;
					for (int i = 0; i < loadedList.size(); i++) {
						BbsSectionHandler handler = new BbsSectionHandler();
						XmlParser parser = new XmlParser();
						byte[] bytes = loadedList.get(i);
						BbsSectionHandler parsedHandler = (BbsSectionHandler) (parser.parse(handler, bytes));
						if (hasSections == null) {
							hasSections = new ArrayList<AlbumItem>();
						} else {
							hasSections.clear();
						}
						hasSections = parsedHandler.getSections();
						loadedPage = parsedHandler.getTotalCount();
						if (hasSections != null
								&& hasSections.size() > 0) {
							if (i == 0) {
								BBSSectionActivity.this.adapter
										.setPage(loadedPage);
							}
							BBSSectionActivity.this.adapter
									.addSections(hasSections);
						} else {
							allLoaded = false;
						}
					}
					hasLoadedCache = allLoaded;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The list is notified in every case, including when no cache was read.
			BBSSectionActivity.this.adapter.notifyDataSetChanged();

			return hasLoadedCache;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BBSItemView itemView = null;
			if (convertView == null) {
				itemView = (BBSItemView) LayoutInflater.from(
						BBSSectionActivity.this).inflate(
						R.layout.bbs_section_listview_item, null);
			} else {
				itemView = (BBSItemView) convertView;
			}

			// A new listener is attached on each bind and reads the entity from the item view at
			// click time, so a recycled view opens the section it now shows.
			itemView
					.setOnClickListener(new SectionItemClickListener(
							itemView));
			
			Object entity = getItem(position);
			itemView.bind((AlbumItem) entity, position);
			return itemView;
		}

		
		public class SectionItemClickListener implements
				View.OnClickListener {
			BBSItemView itemView;

			public SectionItemClickListener(BBSItemView listItemView) {
				this.itemView = listItemView;
			}

			@Override
			public void onClick(View v) {
				// Clicks on a row with no bound entity are ignored.
				AlbumItem entity = itemView.getmBBSSectionEntity();
				if (entity == null) {
					return;
				}
				switch (v.getId()) {
				// Only a view with id notifymsg_item_body opens the detail screen; the extras
				// carry the album id, album name and selected flag as sectionid, sectionname and
				// ispost.
				case R.id.notifymsg_item_body:
					Intent intent = new Intent(BBSSectionActivity.this,
							BBSSectionDetailActivity.class);
					String sectionName = "";
					int sectionid = 0;
					boolean isPost = false;
					if (entity != null) {
						sectionid = entity.getAlbumId();
						sectionName = entity.getAlbumName();
						isPost = entity.isSelected();
					}
					intent.putExtra("sectionid", sectionid);
					intent.putExtra("sectionname", sectionName);
					intent.putExtra("ispost", isPost);
					BBSSectionActivity.this.startActivity(intent);
					break;
				}
			}
		}
	}
}
