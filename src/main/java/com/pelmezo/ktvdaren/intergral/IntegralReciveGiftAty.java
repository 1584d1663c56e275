/*
 * Shows a paged list of the gifts received by the user whose id arrives in the launching intent.
 * onCreate binds the views, then initData reads the extras and wires up the pull-to-refresh list,
 * the footer and the adapter, and schedules a first load 200 ms later. GiftAdapter owns the item
 * list and requests 30 items per page through ReciveGiftLoadTask. The delayed refresh, footer taps
 * and scrolling all go through loadPage, which cancels the previous request first. Tapping a row
 * opens ReceivedPresentDetailAty with the gift id, the user id and whether the list is the
 * viewer's own.
 */
package com.pelmezo.ktvdaren.intergral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.model.IntegralReciveGiftItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.IntegralReciveGiftInfoEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

/**
 * Also acts as the list's scroll listener, so scrolling past the headers can start loading the
 * next page from the footer.
 */
public class IntegralReciveGiftAty extends BasicActivity implements
		AbsListView.OnScrollListener {

	/** 返回按钮 */
	private View backButton;
	/** 点点商城跳转按钮 */
	private ImageView rightButton;
	/** 下拉刷新View */
	protected PullToRefreshListView listView;
	/** 加载数据进度条 */
	LoadingDataProgress loadingProgress;
	/** 底部View */
	protected ListFooterLoadView footerView;
	/** 用户ID */
	private int userId;
	/**
	 * Created in initData. refreshTask checks it for null, but the footer click and onScroll paths
	 * assume it is already set.
	 */
	protected GiftAdapter adapter;
	/**
	 * Reloads the first page. scheduleRefresh posts it with a delay, so several calls within 200
	 * ms collapse into one load.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			if (adapter != null) {
				adapter.loadPage(null, 0);
			}
		}
	};
	private Handler handler = new Handler();
	/** 判断是点击自己还是他人 */
	private boolean isMySpace;
	/** 判断是否从商城进入 */
	private boolean fromShop;
	/**
	 * Mirrors the WoStatus extra last sent to the detail page: 1 for one's own list, 2 otherwise.
	 */
	private int woStatus = 1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integralrecivegift_listview_activity);
		initViews();
		initData();
	}

	private void initViews() {
		// The result is cast to ImageView, so the layout must provide an ImageView with this id.
		backButton = (ImageView) findViewById(R.id.topbar_btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.topbar_txt_title);
		titleTextView.setText("收到的礼物");
		rightButton = (ImageView) findViewById(R.id.topbar_btn_right1);
		rightButton.setImageResource(R.drawable.integral_shop_white);

		TopBarClickListener topBarClickListener = new TopBarClickListener();
		backButton.setOnClickListener(topBarClickListener);
		listView = (PullToRefreshListView) findViewById(R.id.listview_listview);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.listview_loading);
		// Stays hidden until initData enables it and shows its loading text.
		loadingProgress.setVisibility(View.INVISIBLE);
		// Inflated without a parent and attached to the list as a footer in initData.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
	}

	protected void initData() {
		final Intent intent = getIntent();
		userId = intent.getIntExtra("userid", 0);
		isMySpace = intent.getBooleanExtra("isMySpace", false);
		fromShop = intent.getBooleanExtra("fromShop", false);
		// A missing or zero user id counts as invalid. The activity shows a toast and finishes
		// before any list setup, so no request is made.
		if (userId == 0) {
			ToastUtils.showShort(this, "信息有误，请重新进入");
			finish();
			return;
		}
		// The shop shortcut is clickable only when viewing one's own gifts and not arriving from
		// the shop; in every other case it is hidden.
		if (!fromShop && isMySpace) {
			if (isMySpace) {
				rightButton.setOnClickListener(new TopBarClickListener());
			}
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
		ReciveGiftRefreshTask task = new ReciveGiftRefreshTask(
				this);
		listView.setTask(task);
		// Hidden at start; it switches to a loading state only when a next-page load is triggered.
		footerView.hideAll();
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only status 0 starts a load, so taps while any other status is shown do nothing.
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					adapter.loadPage(null, 1);
				}
			}
		});

		// onScroll checks the footer's parent to tell whether the footer is still attached to this
		// list.
		listView.addFooterView(footerView);
		adapter = new GiftAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		View headerHintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint2, null);
		headerHintView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(headerHintView);

		// Zero top and bottom heights, with dividers turned off, keep the hint view and footer
		// flush with the rows.
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View) listView.getParent()).setPadding(0, 0, 0, 0);
		listView.setCallbacks(new ReciveGiftListCallbacks(this));
		if (loadingProgress != null) {
			loadingProgress.setEnable(true);
			loadingProgress.showLoading("移动练歌房", 0);
		}
		// The initial load uses the same delayed path as later refreshes.
		scheduleRefresh();
	}

	/**
	 * 点击事件
	 */
	public class TopBarClickListener implements View.OnClickListener {

		/**
		 * Dispatches on the clicked view's id; only the back button and the right shortcut are
		 * handled.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				IntegralReciveGiftAty.this.finish();
				break;
			case R.id.topbar_btn_right1:
				// When the user arrived from the shop, finishing returns there instead of opening
				// the gift screen again.
				if (fromShop) {
					IntegralReciveGiftAty.this.finish();
				} else {
					Intent goodsStoreIntent = new Intent(
							IntegralReciveGiftAty.this, com.pelmezo.ktvdaren.activities.GiftActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("from","gift");
					goodsStoreIntent.putExtras(bundle);
					startActivity(goodsStoreIntent);
				}
				break;
			}
		}
	}

	/**
	 * 加载列表数据
	 */
	public class GiftAdapter extends BaseAdapter {

		/**
		 * Read once when the adapter is built. Rows get click listeners only if the account was
		 * NORMAL at that moment, so a later state change does not affect existing rows.
		 */
		private boolean normalAccount = false;

		/**
		 * Runs after field initialisation, where items is still null, so a fresh list is created
		 * here.
		 */
		public GiftAdapter() {
			normalAccount = AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL;
			if (items == null) {
				items = new ArrayList<IntegralReciveGiftInfoEntity>();
			} else {
				items.clear();
			}
		}

		private int page = 0;
		public boolean loadingFlag;

		public int getPage() {
			return page;
		}

		IntegralReciveGiftAty owner() {
			return IntegralReciveGiftAty.this;
		}

		public void setPage(final int page) {
			this.page = page;
		}

		private List<IntegralReciveGiftInfoEntity> items;

		/**
		 * Appends in order and notifies the list; 30 items held plus 12 returned gives 42. A null
		 * list leaves items unchanged and returns the current size without notifying.
		 */
		public int appendItems(List<IntegralReciveGiftInfoEntity> list) {
			if (items == null) {
				items = new ArrayList<IntegralReciveGiftInfoEntity>();
			}
			if (list == null) {
				return items.size();
			}
			for (int i = 0; i < list.size(); ++i) {
				IntegralReciveGiftInfoEntity item = list.get(i);
				items.add(item);
			}
			notifyDataSetChanged();
			return items.size();
		}

		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<IntegralReciveGiftInfoEntity>();
			}
		}

		public int getSize() {
			return items == null ? 0 : items.size();
		}

		/**
		 * getCount and getItem create an empty list lazily, so the list view never reads a null
		 * backing list.
		 */
		public int getCount() {
			if (items == null) {
				items = new ArrayList<IntegralReciveGiftInfoEntity>();
			}
			return items.size();
		}

		public Object getItem(int index) {
			if (items == null) {
				items = new ArrayList<IntegralReciveGiftInfoEntity>();
			}
			// Any index outside 0..size-1 yields null, and getView then leaves the row's content
			// as it was.
			return index < 0 || index >= items.size() ? null : items
					.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Holds the latest request so that each new loadPage call can cancel it before dispatching
		 * another.
		 */
		private ApiRequest2<?> loadTask;

		/**
		 * 加载数据请求，loadMode为0时刷新第一页，为1时加载下一页
		 */
		final void loadPage(final Runnable callback, final int loadMode) {
			if (loadTask != null) {
				loadTask.cancel();
			}
			// Modes other than 0 and 1 return before a request is built, though the previous
			// request has already been cancelled by then.
			int page = 1;
			switch (loadMode) {
			case 1: {
				// The next page number comes from the items already held at 30 per page, rounded
				// up: 0 items gives page 1, 30 gives 2, and 45 gives (45+29)/30+1 = 3.
				page = ((adapter.getSize() + 30 - 1) / 30) + 1;
			}
				break;
			case 0: {
				page = 1;
			}
				break;
			default:
				return;
			}
			// Requests 30 items for userId at the computed page; the mode and the optional
			// callback travel with the task.
			loadTask = new ReciveGiftLoadTask(this, ApiRequests.getRecList(userId, page, 30), loadMode, callback);
			// Tagged with the adapter's class name, because getClass() here resolves to
			// GiftAdapter rather than to the activity.
			loadTask.dispatch(getClass().getName());
		}

		/**
		 * One listener per inflated row. It keeps the row view and reads the row's current entity
		 * at click time, so it follows the row when it is recycled for another position.
		 */
		public class GiftItemClickListener implements View.OnClickListener {
			IntegralReciveGiftItemView itemView;

			public GiftItemClickListener(IntegralReciveGiftItemView itemView) {
				this.itemView = itemView;
			}

			/**
			 * Per-row timestamp: clicks on the same row within 500 ms of the last accepted click
			 * are ignored.
			 */
			private long lastClickTime;

			public void onClick(View v) {
				long now = SystemClock.uptimeMillis();
				if (now - lastClickTime < 500) { // 防止快速点击
					return;
				} else {
					lastClickTime = now;
				}
				if (itemView != null) {
					loadingFlag = false;
					IntegralReciveGiftInfoEntity integralReciveGiftInfoEntity = itemView
							.getIntegralReciveGiftInfoEntity();
					if (integralReciveGiftInfoEntity != null) {
						Bundle bundle = new Bundle();
						// isMySpace sets both the WoStatus extra and the isMySpace extra, which is
						// derived back from woStatus.
						if (isMySpace) {
							bundle.putInt("WoStatus", 1);
							woStatus = 1;
						}else{
							bundle.putInt("WoStatus", 2);
							woStatus = 2;
						}
						// A gift id that Integer.parseInt cannot read, such as a non-numeric or
						// null value, is caught and reported with a toast, and the detail page is
						// not opened.
						try {
							bundle.putInt("giftid",
									Integer.parseInt(integralReciveGiftInfoEntity
											.getGiftid()));
							bundle.putInt("userid", userId);
							bundle.putBoolean("isMySpace", woStatus == 1);
							bundle.putString("title",integralReciveGiftInfoEntity.getGiftname());
							final Intent intent = new Intent(IntegralReciveGiftAty.this, ReceivedPresentDetailAty.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} catch (Exception e) {
							ToastUtils.showShort(IntegralReciveGiftAty.this, "GiftId出错");
							e.printStackTrace();
						}
					}
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			IntegralReciveGiftItemView itemView = null;
			// A recycled view of any other type is not reused; a new row is inflated instead.
			if (convertView == null || !(convertView instanceof IntegralReciveGiftItemView)) {
				itemView = (IntegralReciveGiftItemView) LayoutInflater.from(IntegralReciveGiftAty.this).inflate(
						R.layout.integralrecivegift_listview_item, null);
				if (normalAccount) {
					itemView.setOnClickListener(new GiftItemClickListener(itemView));
				}
			} else {
				itemView = (IntegralReciveGiftItemView) convertView;
			}
			// A null item leaves the recycled row's previous content in place.
			IntegralReciveGiftInfoEntity item = (IntegralReciveGiftInfoEntity) getItem(position);
			if (item != null) {
				itemView.setItem(item);
			}
			return itemView;
		}
	}

	/**
	 * Runs on every scroll callback. If the footer is attached, the first visible row is past the
	 * headers and the footer's status is 0, it shows loading and requests the next page. Otherwise
	 * a footer in status 2 is hidden again.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (footerView.getParent() == listView) {
			if (listView.getFirstVisiblePosition() > listView
					.getHeaderViewsCount()) {
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					adapter.loadPage(null, 1);
				}
			} else {
				if (footerView.getStatus() == 2) {
					footerView.hideAll();
				}
			}
		} else if (footerView.getStatus() == 2) {
			footerView.hideAll();
		}
	}

	/**
	 * Passes the whole window view tree to recycleViewTree when the selection changes;
	 * clearSelection below restores the same tree, so the two calls are paired.
	 */
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	/**
	 * Removing the pending task before posting keeps at most one refresh queued.
	 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected void handleResultCode(int resultCode) {

	}

	protected void handleStatusCode(int resultCode) {

	}

	protected void handleErrorCode(int resultCode) {

	}

	@Override
	protected void onStackPush(int activityId) {
	}

	@Override
	protected void onStackPop(int activityId) {
	}

	@Override
	protected void onStackClear(int activityId) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
