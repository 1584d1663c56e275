/*
 * Shows one forum section's topics in a pull-to-refresh list and loads further pages through a
 * footer when the list is scrolled to the bottom. Section id, name and whether posting is allowed
 * come from the launching intent. Each onResume goes through scheduleRefresh to post refreshTask
 * after 200 ms, while bottom scrolls call TopicAdapter.loadPage to request the next page of 30
 * topics. TopicAdapter holds sticky topics and regular topics in two lists. When hasStickTopics is
 * set, row 0 is one row holding the whole sticky group, and the regular topics follow it. The post
 * button leads to StartPostTopicAty through PostTopicClickTask, and topic rows open
 * BBSMessageActivity.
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
import android.widget.Toast;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.BBSSectionDetailItemView;
import com.pelmezo.ktvdaren.model.BBSSectionDetailStickItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.MessageItem2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BBSSectionDetailActivity extends BaseAty implements AbsListView.OnScrollListener {
	PullToRefreshListView listView;
	TopicAdapter adapter;
	LoadingDataProgress loadingProgress;
	ListFooterLoadView footerView;
	private View backButton;
	private TextView titleView;
	private TextView postButton;
	private int sectionId;
	private String sectionName;
	private boolean postEnabled;
	String TAG = "BBSSectionDetailActivity";
	/**
	 * Created on the thread that builds the activity, so refreshTask runs on the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Chooses whether row 0 is the sticky group row. It must match stickTopics being non-empty:
	 * getCount counts the sticky row by list size, while getItemViewType and getItem go by this
	 * flag.
	 */
	boolean hasStickTopics = false;
	/**
	 * The delayed task that scheduleRefresh posts and cancels; it is separate from the
	 * pull-to-refresh task given to the list.
	 */
	private Runnable refreshTask = new InitialLoadRunnable2(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_sectiondetail_activity);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		// Without extras the section id is 0 and ispost is false, so the post button stays
		// invisible.
		sectionId = intent.getIntExtra("sectionid", 0);
		sectionName = intent.getStringExtra("sectionname");
		postEnabled = intent.getBooleanExtra("ispost", false);
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		// A missing or empty section name falls back to "BBS" as the title.
		if (sectionName != null && !"".equals(sectionName)) {
			titleView.setText(sectionName);
		} else {
			titleView.setText("BBS");
		}
		postButton = (TextView) findViewById(R.id.topbar_txtbtn_right);
		postButton.setText("发帖");
		if (postEnabled) {
			postButton.setVisibility(View.VISIBLE);
		} else {
			postButton.setVisibility(View.INVISIBLE);
		}
		postButton.setOnClickListener(new PostButtonClickListener(this));
		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new BackClickListener(this));

		listView = (PullToRefreshListView) findViewById(R.id.bbs_sectiondetail_listview);
		listView.setTopHeadHeight(0);
		listView.setHeaderDividersEnabled(false);
		// This local shadows the refreshTask field, so the pull gesture and the onResume refresh
		// use separate task objects.
		RefreshRunnable2 refreshTask = new RefreshRunnable2(this);
		listView.setTask(refreshTask);
		int hintHeight = getResources().getDimensionPixelSize(R.dimen.list_hintview_height);
		View view = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hintHeight);
		view.setLayoutParams(headerParams);
		listView.setPullnReleaseHintView(view);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		// The footer starts hidden; onScroll shows it once the bottom is reached and its status is
		// 0.
		footerView.hideAll();
		footerView.setOnClickListener(new LoadMoreClickListener(this));
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.bbs_sectiondetail_loading);
		loadingProgress.setVisibility(View.GONE);
		if (loadingProgress != null) {
			loadingProgress.setEnable(true);
			loadingProgress.showLoading("移动练歌房", 0);
		}

	}

	/**
	 * Removing before posting collapses repeated calls into one run. For example, two calls 100 ms
	 * apart give a single run 200 ms after the second call.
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

	/**
	 * A page load is triggered only when the footer is attached and the list's last child reaches
	 * the list's bottom edge. Scrolling away hides the footer again if its status is 2 or 3.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean foot = false;
		if (footerView.getParent() == listView) {
			// The footer being a child of the list means there is at least one child, so
			// getChildAt returns a view here.
			foot = listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight();
		}
		if (foot) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				// loadPage cancels any request still running, so repeated triggers replace the
				// earlier request rather than adding to it.
				adapter.loadPage(null, 1);
			}
		} else {
			if (footerView.getStatus() == 2 || footerView.getStatus() == 3)
				footerView.hideAll();
		}
	}

	/**
	 * Acts only when built from the top bar's right button. A logged-in user is sent to
	 * StartPostTopicAty with the section id, user id and current title text; without a user a
	 * short toast is shown. targetId is reset to 0 after each run, so running the same instance
	 * again does nothing.
	 */
	class PostTopicClickTask implements Runnable {

		private View view;
		private int targetId;

		public PostTopicClickTask(View view) {
			this.view = view;
			targetId = view.getId();
		}

		@Override
		public void run() {
			switch (targetId) {
			case R.id.topbar_txtbtn_right:
				UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(BBSSectionDetailActivity.this);
				if (userInfo != null) {
					int userId = userInfo.getUserid();
					Intent intent = new Intent(BBSSectionDetailActivity.this, StartPostTopicAty.class);
					Bundle bundle = new Bundle();
					bundle.putInt("sectionid", sectionId);
					bundle.putInt("uid", userId);
					bundle.putString("title", titleView.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(BBSSectionDetailActivity.this, "请登录后发帖", 0).show();
				}
				break;
			default:
				break;
			}
			targetId = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Schedules refreshTask each time the activity comes to the front, including on return
		// from StartPostTopicAty.
		scheduleRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "mainactivity onActivityResult requestCode = " + requestCode + "  resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps list rows onto two lists. With hasStickTopics set, row 0 is the sticky group and row n
	 * is topics[n-1]; otherwise row n is topics[n]. Rows past the end map to null.
	 */
	public class TopicAdapter extends BaseAdapter {
		final BBSSectionDetailActivity activity = BBSSectionDetailActivity.this;
		private int pageCount = 0;
		private List<MessageItem2> topics;
		private List<MessageItem2> stickTopics;

		public TopicAdapter() {
			if (topics == null)
				topics = new ArrayList<MessageItem2>();
			else
				topics.clear();
			if (stickTopics == null) {
				stickTopics = new ArrayList<MessageItem2>();
			} else {
				stickTopics.clear();
			}
		}

		public int getPageCount() {
			return pageCount;
		}

		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}

		/**
		 * Appends in order and returns the new size; a null argument adds nothing and returns the
		 * current size. For example, holding 30 topics and adding 12 returns 42.
		 */
		public int addTopics(ArrayList<MessageItem2> arrayList) {
			if (topics == null)
				topics = new ArrayList<MessageItem2>();
			int len = 0;
			if (arrayList == null) {
				len = topics.size();
			} else {
				for (int i = 0; i < arrayList.size(); ++i)
					topics.add(arrayList.get(i));
				len = topics.size();
			}
			return len;
		}

		public void clearTopics() {
			if (topics != null)
				topics.clear();
			else
				topics = new ArrayList<MessageItem2>();
		}

		public int addStickTopics(ArrayList<MessageItem2> stickArrayList) {
			if (stickTopics == null)
				stickTopics = new ArrayList<MessageItem2>();
			int len = 0;
			if (stickArrayList == null) {
				len = stickTopics.size();
			} else {
				for (int i = 0; i < stickArrayList.size(); ++i)
					stickTopics.add(stickArrayList.get(i));
				len = stickTopics.size();
			}
			return len;
		}

		public void clearStickTopics() {
			if (stickTopics != null)
				stickTopics.clear();
			else
				stickTopics = new ArrayList<MessageItem2>();
		}

		/**
		 * Counts each sticky topic separately, unlike getCount, which counts the whole sticky
		 * group as one row. With 3 sticky and 30 regular topics this returns 33, while getCount
		 * returns 31.
		 */
		public int getTotalCount() {
			return (stickTopics == null ? 0 : stickTopics.size()) + (topics != null ? topics.size() : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (hasStickTopics) {
				if (position == 0) {
					return 0;
				}
				return 1;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle sticky group rows and plain topic rows
			// separately.
			return 2;
		}

		@Override
		public int getCount() {
			if (topics == null)
				topics = new ArrayList<MessageItem2>();
			if (stickTopics == null || stickTopics.size() == 0) {
				return topics.size();
			} else {
				return topics.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			if (topics == null)
				topics = new ArrayList<MessageItem2>();
			if (stickTopics == null)
				stickTopics = new ArrayList<MessageItem2>();
			// At position 0 the whole sticky list is returned, not a single MessageItem2, and
			// getView's type 0 branch casts it back to a list.
			if (hasStickTopics) {
				if (position == 0) {
					return stickTopics;
				} else if (position > 0 && position < topics.size() + 1)
					return topics.get(position - 1);
			} else {
				if (position >= 0 && position < topics.size())
					return topics.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The latest request handle, kept so the next loadPage can cancel it.
		 */
		ServiceRequest.RequestHandle request;

		// action 0 reloads the first page, action 1 appends the next page (30 topics per page)
		void loadPage(Runnable block, int action) {
			if (request != null)
				request.cancel();
			int nextPage = 0;
			// The next page is ceil(total/30)+1, where the total includes sticky topics. A total
			// of 0 gives page 1, 60 gives (60+29)/30+1 = 3, and 61 gives 4. Any action other than
			// 0 or 1 returns after the earlier request has already been cancelled.
			if (action == 1)
				nextPage = (adapter.getTotalCount() + 30 - 1) / 30 + 1;
			else if (action == 0)
				nextPage = 1;
			else
				return;
			// Sends nextPage as i and the fixed size 30 as s.
			String queryArg = String.format(Locale.getDefault(), "sectionid=%d&i=%d&s=%d", sectionId, nextPage, 30);
			request = new ServiceRequest("bbsService.aspx", "get_bbs_title", queryArg).execute(new PostListCallback(this,
					action, block));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case 0:
				LinearLayout stickRootView;
				// A recycled view is reused only if it is a LinearLayout that is not a plain topic
				// row; otherwise the sticky layout is inflated.
				if (convertView == null || (convertView instanceof LinearLayout && !(convertView instanceof BBSSectionDetailItemView))) {
					stickRootView = (LinearLayout) LayoutInflater.from(BBSSectionDetailActivity.this).inflate(
							R.layout.bbs_sectiondetail_stick_itemview, null);
				} else {
					stickRootView = (LinearLayout) convertView;
				}
				LinearLayout stickContent = (LinearLayout) stickRootView.findViewById(R.id.bbs_sectiondetail_stick_itemview);
				// All sticky children are rebuilt on each bind, so a recycled row never keeps
				// stale entries.
				stickContent.removeAllViews();
				ArrayList<MessageItem2> item = (ArrayList<MessageItem2>) getItem(position);
				for (int i = 0; i < item.size(); i++) {
					BBSSectionDetailStickItemView stickItemView = (BBSSectionDetailStickItemView) LayoutInflater.from(BBSSectionDetailActivity.this)
							.inflate(R.layout.bbs_sectiondetail_stick_item_itemview, null);
					stickItemView.bindEntity(item.get(i), getItemStyle(item, i));
					// Each child gets its index in stickTopics, which StickItemClickListener looks
					// up at click time.
					stickItemView.setOnClickListener(new StickItemClickListener(i));
					stickContent.addView(stickItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				return stickRootView;
			case 1:
				BBSSectionDetailItemView rootView;
				if (convertView != null && !(convertView instanceof BBSSectionDetailItemView)) {
					rootView = (BBSSectionDetailItemView) convertView;
				} else {
					rootView = (BBSSectionDetailItemView) LayoutInflater.from(BBSSectionDetailActivity.this).inflate(
							R.layout.bbs_sectiondetail_itemview, null);
				}
				// The listener reads the entity from the view at click time, so a recycled row
				// opens the topic it currently shows.
				rootView.setOnClickListener(new ItemClickListener(rootView));
				rootView.bind((MessageItem2) getItem(position), position);
				return rootView;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Opens BBSMessageActivity for the row's bound topic, but only when the clicked view's id
		 * is bbs_sectiondetail_viewbg and an entity is bound.
		 */
		public class ItemClickListener implements View.OnClickListener {
			BBSSectionDetailItemView itemView;

			public ItemClickListener(BBSSectionDetailItemView rootView) {
				this.itemView = rootView;
			}

			@Override
			public void onClick(View v) {
				MessageItem2 item = itemView.getmBBSSectionDetailEntity();
				if (item != null) {
					switch (v.getId()) {
					case R.id.bbs_sectiondetail_viewbg:
						Intent intent = new Intent(BBSSectionDetailActivity.this, BBSMessageActivity.class);
						BBSMessageActivity.putSectionExtras(intent, item.getSenderId(), item.getMessageId(), sectionName, item);
						startActivity(intent);
						Log.d("BBS", "哈哈" + item.getSenderName());
						break;
					default:
						break;
					}
				}
			}
		}

		/**
		 * Looks up stickTopics by the stored index when clicked, so the index must still be in
		 * range. Only a click on bbs_sectiondetail_stick_viewbg opens BBSMessageActivity.
		 */
		public class StickItemClickListener implements View.OnClickListener {
			int position = 0;

			public StickItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (stickTopics != null) {
					MessageItem2 item = stickTopics.get(position);
					if (item != null) {
						switch (v.getId()) {
						case R.id.bbs_sectiondetail_stick_viewbg:
							Intent intent = new Intent(BBSSectionDetailActivity.this, BBSMessageActivity.class);
							BBSMessageActivity.putSectionExtras(intent, item.getSenderId(), item.getMessageId(), sectionName, item);
							startActivity(intent);
							Log.d("BBS", item.getSenderName());
							break;
						default:
							break;
						}
					}
				}
			}
		}

		// 1 = first, 2 = middle, 3 = last, 4 = single item of the sticky group
		public int getItemStyle(ArrayList<MessageItem2> array, int index) {
			// A null, empty or single-item list returns 4 before the index is checked. A list of 3
			// gives styles 1, 2 and 3 for indices 0, 1 and 2.
			if (array == null || array.size() <= 0 || array.size() == 1) {
				return 4;
			} else if (index == 0) {
				return 1;
			} else if (index == array.size() - 1) {
				return 3;
			}
			return 2;
		}
	}
}
