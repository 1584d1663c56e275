/*
 * Lets the user search one chat session's messages by keyword and pick a result. A search click
 * drops the current results, stores the keyword and posts searchRunnable. The adapter's search
 * method combines the keyword, the session id from the launching intent and the last loaded
 * message's mode into a LocalDataLoader query for 30 messages. Scrolling to the list bottom posts
 * the same runnable again. Three scroll steps in one direction notify the parent group. Tapping a
 * result returns it to the caller, and tapping its image opens KongjianActivity.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.MsgSearchItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

public class MsgSearchActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	public static final String TAG = MsgSearchActivity.class.getSimpleName();

	/**
	 * Full top bar height from ScreenUtil2, used to offset the pull-to-refresh list.
	 */
	private int topHeadHeight;
	private BasicTopMenubar menubar;
	private EditText searchEdit;
	private ImageButton backButton;
	private Button searchButton;
	private PullToRefreshListView resultList;
	/**
	 * Footer appended to the result list; its status decides whether onScroll posts another
	 * search.
	 */
	ListFooterLoadView footerView;
	
	/**
	 * Position and top of the first visible row from the previous onScroll pass, compared against
	 * the current pass to tell the scroll direction.
	 */
	private int lastFirstVisiblePosition;
	private int lastFirstVisibleTop;
	/**
	 * Consecutive-step counters: a step in one direction resets the other, and reaching 3 notifies
	 * the parent group and restarts at 0.
	 */
	private int scrollUpCount;
	private int scrollDownCount;
	
	SearchResultAdapter adapter;
	
	/**
	 * Result list shared by the activity and its adapter. onClick sets it to null to start over,
	 * and the adapter methods treat null as empty or recreate the list on demand.
	 */
	ArrayList<ChatMessage2> messages;
	/**
	 * Taken from the "SessionId" intent extra, 0 when absent, and sent with every query.
	 */
	private int sessionId;
	
	private Handler handler = new Handler();
	
	/**
	 * Empty until the first search; rows receive it trimmed for binding.
	 */
	String keyword = "";
	
	/**
	 * A single runnable posted to the handler by both the search button and the scroll-to-bottom
	 * trigger.
	 */
	private Runnable searchRunnable = new MsgSearchRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msgsearch_activity);

		// It reads the intent and wires up every view, so it must run after setContentView, or
		// findViewById returns null.
		initViews();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * The adapter constructor also makes sure messages is a non-null, empty list before the list
	 * is attached.
	 */
	private void initViews() {
		Intent intent = getIntent();
		sessionId = intent.getIntExtra("SessionId", 0);
		
		topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);//头部高度

		menubar = (BasicTopMenubar) findViewById(R.id.msgsearch_menubar);
		backButton = (ImageButton) menubar.findViewById(R.id.msgsearch_menubar_back);
		backButton.setOnClickListener(this);
		
		searchEdit = (EditText) menubar.findViewById(R.id.msgsearch_edit);
		searchButton = (Button) menubar.findViewById(R.id.msgsearch_btn);
		searchButton.setOnClickListener(this);
		
		resultList = (PullToRefreshListView) findViewById(R.id.msgsearch_listview);
		
		// Subtracts two divider heights from the bar height; e.g. a 100 px bar with 1 px dividers
		// gives 98.
		resultList.setTopHeadHeight(topHeadHeight - resultList.getDividerHeight() * 2);
		resultList.setHeaderDividersEnabled(false);
		
		// Inflated without a parent so it can be added as a footer; its click listener is this
		// activity, whose onClick acts only on the back and search ids.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerView.setOnClickListener(this);
		resultList.addFooterView(footerView);
		
		adapter = new SearchResultAdapter();
		resultList.setAdapter(adapter);
		resultList.setOnScrollListener(this);
		((View) resultList.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View) resultList.getParent()).setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.msgsearch_menubar_back:
				finish();
				break;
			case R.id.msgsearch_btn:
				// With the list null, getLastResult returns null, so the next query sends begin id
				// 0, and addResults starts a new list instead of appending to the old keyword's
				// results.
				messages = null;
				keyword = searchEdit.getText().toString();
				// Posted rather than run inline, so the work happens on a later pass of the main
				// loop.
				handler.post(searchRunnable);
				break;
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
	protected void onStackPush(int activity) {
		// Forwards only when the id passed in equals this activity's id; onScroll always passes
		// 12.
		if (activity == this.getActivityId()) {
			if (this.getParentGroup() != null) {
				this.getParentGroup().onWindowCreated(activity);
			}
		}

	}

	@Override
	protected void onStackPop(int activity) {
		if (activity == this.getActivityId()) {
			if (this.getParentGroup() != null) {
				this.getParentGroup().onWindowDestroyed(activity);
			}
		}

	}

	/**
	 * Same id check as push and pop, but reports a pause to the parent group.
	 */
	@Override
	protected void onStackClear(int activity) {
		Log.d(TAG, "setMenubarAppearDirectly Called");
		if (activity == this.getActivityId()) {
			if (this.getParentGroup() != null) {
				this.getParentGroup().onWindowPaused(activity);
			}
		}

	}
		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only while the footer is attached: if the last child's bottom reaches the list height
		// and the footer status is 0, it shows loading and posts another search.
		if (footerView.getParent() == resultList) {
			View lastView = resultList.getChildAt(resultList.getChildCount() - 1);
			if (lastView.getBottom() >= resultList.getHeight()) {
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					handler.post(searchRunnable);
				}
			} else {
				// A footer in status 2 is hidden again once the bottom is no longer reached or the
				// footer is detached.
				if (footerView.getStatus() == 2) {
					footerView.hideAll();
				}
			}
		} else {
			if (footerView.getStatus() == 2) {
				footerView.hideAll();
			}
		}
		
		int currentFirstVisiblePosition = view.getFirstVisiblePosition();
		View child = view.getChildAt(0);
		if (child != null) {
			int currentFirstVisibleTop = child.getTop();
			
			// Counts as a downward step when the first visible index grew, or stayed the same
			// while its top moved up; e.g. position 4 with top -10 after position 4 with top 0.
			if (currentFirstVisiblePosition > lastFirstVisiblePosition
					|| currentFirstVisiblePosition == lastFirstVisiblePosition
					&& currentFirstVisibleTop < lastFirstVisibleTop) {
				scrollUpCount = 0;
				scrollDownCount++;
				// Three downward steps in a row report a push of 12, unless the first row is still
				// the first visible one.
				if (scrollDownCount >= 3 && currentFirstVisiblePosition > 0) {// 滚动条不在顶端
					onStackPush(12);
					scrollDownCount = 0;
				}
			}
			if (currentFirstVisiblePosition < lastFirstVisiblePosition
					|| currentFirstVisiblePosition == lastFirstVisiblePosition
					&& currentFirstVisibleTop > lastFirstVisibleTop) {
				scrollDownCount = 0;
				scrollUpCount++;
				// Three upward steps in a row report a pop of 12 whatever the position.
				if (scrollUpCount >= 3) {
					onStackPop(12);
					scrollUpCount = 0;
				}
			}
			// Saved only when a first child exists, so a pass with no children keeps the previous
			// reference.
			lastFirstVisiblePosition = currentFirstVisiblePosition;
			lastFirstVisibleTop = currentFirstVisibleTop;
		}
	}
	
	/**
	 * Holds no list of its own and reads the activity's messages field, so any code that changes
	 * messages changes what is shown after notifyDataSetChanged.
	 */
	public class SearchResultAdapter extends BaseAdapter {
		final MsgSearchActivity activity = MsgSearchActivity.this;
		int selectedPosition = 0;

		public SearchResultAdapter() {
			if (messages == null) {
				messages = new ArrayList<ChatMessage2>();
			} else {
				messages.clear();
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Positions inside the data are result rows (type 0); any other position gets the
			// no-data row (type 1).
			return position >= 0 && position < getDataSize() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}
		
		public int getDataSize() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public int getCount() {
			return getDataSize();
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < getDataSize() && messages != null ? messages.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clearResults() {
			if (messages != null) {
				messages.clear();
			} else {
				messages = new ArrayList<ChatMessage2>();
			}
		}
		
		/**
		 * Appends the batch in order and returns the new total; a null batch leaves the list
		 * unchanged and returns its current size.
		 */
		public int addResults(ArrayList<ChatMessage2> newMessages) {
			if (messages == null) {
				messages = new ArrayList<ChatMessage2>();
			}
			if (newMessages == null) {
				return messages.size();
			} else {
				for (int i = 0; i < newMessages.size(); i++) {
					messages.add(newMessages.get(i));
				}
				return messages.size();
			}
		}

		/**
		 * The returned message's mode becomes the begin id of the next query in search.
		 */
		public ChatMessage2 getLastResult() {
			if (messages == null || (messages != null && messages.size() <= 0)) {
				return null;
			}
			ChatMessage2 tmpResult = messages.get(messages.size() -1);
			if (tmpResult != null) {
				return tmpResult;
			}
			return null;
		}

		public void search(String keyword) {

			// A null or empty keyword sends no query. It clears and refreshes only when the list
			// is null or has rows, so an already empty list is left as is.
			if (keyword == null || "".equals(keyword)) {
				if(messages == null || (messages != null && messages.size() > 0)){
					adapter.clearResults();
					adapter.notifyDataSetChanged();
				}
				return;
			}
			
			// Stays 0 when nothing is loaded yet, so the first page is requested from begin id 0.
			int lastMsgId = 0 ;
			if(adapter != null && adapter.getLastResult() != null){
				lastMsgId = adapter.getLastResult().getMode() ;
			}

			// Space-separated key:value pairs; e.g. keyword "hi", session 7 and last mode 120 give
			// "SearchStr:hi SessionId:7 BegintId:120 Forward:1 PageSize:30".
			String paramStr = "SearchStr:"+keyword
							+" SessionId:"+sessionId
							+" BegintId:"+lastMsgId
							+" Forward:1"
							+" PageSize:30";
			Log.d(TAG, "paramStr = "+paramStr);
			LocalDataLoader<ChatMessage2> loader = new LocalDataLoader<ChatMessage2>(
					MsgSearchActivity.this,
					"LocalService_IM_SearchSessionMsg", paramStr);

			// The loader runs asynchronously and reports to MsgSearchResultCallback, which
			// receives this adapter.
			loader.execute(new MsgSearchResultCallback(this));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ChatMessage2 msgeEntity;
			int viewType = getItemViewType(position);
			switch (viewType) {
			case 0:
				// A recycled view is reused only if it is a result row, since the other row type
				// is a plain LinearLayout.
				if (convertView != null && convertView instanceof MsgSearchItemView) {
					Log.d(TAG, "convertView != null");
					view = (MsgSearchItemView) convertView;
				} else {
					Log.d(TAG, "convertView == null");
					view = (MsgSearchItemView) LayoutInflater.from(
							MsgSearchActivity.this).inflate(R.layout.msgsearch_listitem, parent, false);
				}
				ImageView imageView = ((MsgSearchItemView) view).getmMsgSearchImage();
				if(imageView != null){
					// The image and the whole row get separate listeners; ResultClickListener
					// tells them apart by the clicked view's id.
					imageView.setOnClickListener(new ResultClickListener(viewType, position));
				}
				msgeEntity = (ChatMessage2) getItem(position);
				if (msgeEntity != null) {
					Log.d(TAG, "appInfo != null");
				} else {
					Log.d(TAG, "appInfo == null");
				}
				((MsgSearchItemView) view).bindMessage(msgeEntity, position, keyword.trim());
				view.setOnClickListener(new ResultClickListener(viewType, position));
				return view;
				
			case 1:
				LinearLayout llView = null;
				if (convertView != null && convertView instanceof LinearLayout) {
					llView = (LinearLayout) convertView;
				} else {
					llView = (LinearLayout) LayoutInflater.from(
							MsgSearchActivity.this).inflate(
							R.layout.areasearch_nodata, parent, false);
				}
				
				// The no-data row is visible only while there are no results, and collapsed
				// otherwise.
				if (getDataSize() == 0) {
					TextView text = (TextView) llView.findViewById(R.id.areasearch_nodata_text);
					text.setText("没有您要找的消息");
					llView.setVisibility(View.VISIBLE);
				} else {
					llView.setVisibility(View.GONE);
				}
				return llView;
			default:
				return convertView;
			}
		}
		
		/**
		 * Dispatches on the clicked view's id. The row id returns the message to the caller with
		 * result code 1 and finishes. The image id opens KongjianActivity with the message text as
		 * UserCryptId. Other ids do nothing.
		 */
		public class ResultClickListener implements View.OnClickListener {
			private int action;
			private int position;

			public ResultClickListener(int action, int position) {
				this.action = action;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				ChatMessage2 msgeEntity = null;
				Intent msgSearchIntent;
				switch (v.getId()) {
				case R.id.msgsearch_listitem:
					Log.d(TAG, "搜索结果Item点击");
					// Looked up again at click time, so a position no longer in the data gives
					// null and the click does nothing.
					msgeEntity = (ChatMessage2) adapter.getItem(position);
					if (msgeEntity != null) {
						msgSearchIntent = new Intent();
						msgSearchIntent.putExtra("MessageEntity", msgeEntity);
						Log.d(TAG, "messageId = "+msgeEntity.getMode()+"  message = "+msgeEntity.getBody());
						MsgSearchActivity.this.setResult(1, msgSearchIntent);
						MsgSearchActivity.this.finish();
					}	
					break ;
				
				case R.id.msgsearch_item_image:
					msgeEntity = (ChatMessage2) adapter.getItem(position);
					if(msgeEntity != null){
						Intent intent = new Intent();
						intent.putExtra("WoStatus", 2);
						intent.putExtra("UserCryptId",msgeEntity.getText());
						
						intent.setClass(MsgSearchActivity.this, KongjianActivity.class);
						startActivity(intent);						
					}
					
					break ;
				}
			}
		}
	}
}
