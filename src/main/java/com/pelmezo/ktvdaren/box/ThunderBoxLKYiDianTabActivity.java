/*
 * Tab screen that lists the songs held by the STBSession singleton and keeps that list up to date.
 * At creation it loads the session's items into MediaListAdapter and subscribes with a mask set to
 * bit 1; onSessionChanged then reloads the items and toggles the loading panel, and onDestroy
 * unsubscribes. Scrolling is tracked by comparing the first visible row and its top offset with
 * the previous call, to tell scrolling down from scrolling up. onMenuAction opens an insert/delete
 * menu for a chosen row.
 */
package com.pelmezo.ktvdaren.box;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.model.LKMeidaItemView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.song.SongStats;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxLKYiDianTabActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener, STBSession.SessionListener {
	private LoadingDataProgress loadingProgress;
	/**
	 * Set only when mode is 2 and cleared by onMenuAction; onPause reports to MobclickAgent only
	 * when mode is 1 and this flag is set.
	 */
	private boolean needsTracking = false;
	private int topHeadHeight = 0;
	private int pendingPosition = -1;
	private int mode = 1;
	private String username = "";
	private PullToRefreshListView listView;
	MediaListAdapter adapter;
	SongStats selectedItem;
	/**
	 * Menu labels keyed 0 and 1; onMenuAction adds them to the menu in that order.
	 */
	SparseArray<CharSequence> menuTitles = new SparseArray<CharSequence>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leike_yidian_tab_activity);
		initViews();	
		initMenuTitles();
		firstItem = 0;
		firstOffset = 0;
	}

	//初始化菜单项
	private void initMenuTitles() {
		menuTitles.put(0, "插入歌曲");
		menuTitles.put(1, "删除歌曲");
	}


	private void initViews() {
		Logger2.log("LeikeYiDianTabActivityLOG", "Zuopin   username = " + username);
		if (mode == 2)
			needsTracking = true;

		topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);

		listView = (PullToRefreshListView) findViewById(R.id.leike_yidian_list_listview);
		((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View)listView.getParent()).setPadding(0,0,0,0);
        listView.setTopHeadHeight(topHeadHeight);
		// The footer height comes from the bottom bar drawable's intrinsic height.
		listView.setBottomFooterHeight(getResources().getDrawable(R.drawable.thunderbox_bottombar_bg).getIntrinsicHeight());
		listView.setHeaderDividersEnabled(false);
		//实例化listview的适配器
		adapter = new MediaListAdapter();
		listView.setAdapter(adapter);
		//设定listview的监听器
		listView.setOnScrollListener(this);
		//设定加载提示面板的初始状态
		loadingProgress = (LoadingDataProgress) findViewById(R.id.leike_yidian_loading);
		loadingProgress.setVisibility(View.GONE);

		// 获取session的数据，如果有的话
		STBSession session = STBSession.getInstance();
		if(session != null) {
			// Items are set before subscribing, so the list shows the current data even if no
			// change ever arrives.
			adapter.setItems(session.getItems());
			// 先更新一下数据，再注册监听等待消息
			STBSession.ChangeMask mask = new STBSession.ChangeMask();
			// onSessionChanged acts only when the change value it receives is exactly 1.
			mask.setBit(1);
			STBSession.addListener(this, session, mask);
		}

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && !isParentGroupActive()) {
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Only a row's expand action is handled: it stores that row's song in selectedItem and shows
	 * the menu; an out-of-range position gives null from getItemAt, and no menu appears.
	 */
	public void onMenuAction(int menuId, int position) {
		needsTracking = false;
		switch (menuId) {
			case R.id.mediaselected_item_expand:
				selectedItem = adapter.getItemAt(position);
				if (selectedItem != null) {
					List<CharSequence> titles = new ArrayList<CharSequence>();
					titles.add(menuTitles.get(0));
					titles.add(menuTitles.get(1));
					new ItemMenuDialog.Builder(this, new YiDianOptionListener(this,titles)).setItems(titles).create().show();
				}
				break;
		}
	}


	/**
	 * Position and top offset of the first visible row from the previous onScroll call, used as
	 * the baseline for the scroll direction.
	 */
	private int firstItem = 0;
	private int firstOffset = 0;
	/**
	 * Written by onScrollStateChanged and read by onScroll, which skips the stack calls while the
	 * list is flinging.
	 */
	volatile int scrollState;
	volatile boolean isScrolledDown;
	//ListView滚动状态的监听
	@Override
	public void onScrollStateChanged(AbsListView view, int s) {
		scrollState = s;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Example: baseline row 3 at offset -20; now row 3 at offset -45 means the content moved
		// up, so this counts as scrolling down, while row 2 or an offset of -10 counts as
		// scrolling up.
		int curFirstItem = view.getFirstVisiblePosition(), curOffset = 0;
		View child = view.getChildAt(0);
		Logger2.log("LeikeYiDianTabActivityLOG", "onscrolling");
		if (child != null) {
			curOffset = child.getTop();
			Logger2.log("LeikeYiDianTabActivityLOG", "diangeonscroll curFirstItem = " + curFirstItem  +  "   firstItem = " + firstItem
			+ "   curOffset = " + curOffset  +  "   offset = " + firstOffset);
			if (curFirstItem > firstItem
					|| curFirstItem == firstItem && curOffset < firstOffset) {
				isScrolledDown = true;
				// When the list's top is below its parent's top it pops and returns before the
				// baseline update, so the next call still compares against the older position.
				if (listView.getTop() > 0) {
					if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPop(8);
					}
					return;
				} else {
					if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPush(8);
					}
				}

			}
			// Scrolling up pops view 8 unless the list is flinging.
			if (curFirstItem < firstItem
					|| curFirstItem == firstItem && curOffset > firstOffset) {
				isScrolledDown = false;

				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					onStackPop(8);
				}
			}
			// The baseline is updated only when a first child exists, so an empty list keeps the
			// previous values.
			firstItem = curFirstItem;
			firstOffset = curOffset;
		}
	}

	@Override
	public void onStackPush(int viewId) {
	}

	@Override
	protected void onStackPop(int viewId) {
	}

	@Override
	protected void onStackClear(int viewId) {
	}

	public boolean isParentGroupActive() {
		return getParentGroup() != null && getParentGroup().isGroupActive();
	}

	@Override
	protected void onStart() {
		Logger2.log("LeikeYiDianTabActivityLOG", "onStart");
		super.onStart();
	}
	@Override
	protected void onRestart() {
		Logger2.log("LeikeYiDianTabActivityLOG", "onReStart");
		super.onRestart();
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("MobclickAgent", "新作品onPause");
		super.onPause();
		if(mode == 1 && needsTracking){
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		Logger2.log("LeikeYiDianTabActivityLOG", "onDestroy");
		super.onDestroy();
		// 撤销注册的session listener
		STBSession session = STBSession.getInstance();
		if(session != null)
			STBSession.removeListener(session, this);
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	// 歌曲列表变化时刷新列表
	@Override
	public void onSessionChanged(int changeMask) {
		// Any other change value is ignored. A null item list is treated as still loading: the
		// panel shows and the adapter is emptied. A non-null list hides the panel.
		if(changeMask == 1) {
			final STBSession session = STBSession.getInstance();
			if(session != null) {
				List<SongStats> items = session.getItems();
				if(items == null) {
					loadingProgress.setVisibility(View.VISIBLE);
					loadingProgress.showLoading("正在加载...", 0);
				} else {
					loadingProgress.hideLoading();
					loadingProgress.setVisibility(View.GONE);
				}
				adapter.setItems(items);
			}
		}


	}

	/**
	 * Holds the list reference it is given rather than a copy, and uses positions as item ids.
	 */
	public class MediaListAdapter extends BaseAdapter {

		private List<SongStats> items;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		void setItems(List<SongStats> items) {
			// Compares by reference: passing the same list object again does not notify, so
			// changes made inside that list are not redrawn through this call.
			if(items != this.items) {
				this.items = items;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {

			return items == null ? 0 : items.size();
		}

		/**
		 * Returns null for a missing list or an out-of-range position instead of throwing.
		 */
		public SongStats getItemAt(int position) {
			return items != null &&
					position >= 0 &&
					position < getCount() ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; otherwise it inflates a new one without
			// attaching it to parent, and the list view attaches the returned row.
			LKMeidaItemView childRow;
			if (convertView == null) {
				childRow = (LKMeidaItemView) LayoutInflater.from(ThunderBoxLKYiDianTabActivity.this).inflate(
						R.layout.leike_mediaselected_listitem, parent, false);
			} else {
				childRow = (LKMeidaItemView) convertView;
			}
			childRow.bind(getItemAt(position), position);
			return childRow;
		}


	}
}
