/*
 * Lists the "踩踩" entries of one session, whose id arrives in the intent extra "sessionId", from
 * local storage. It uses LocalDataLoader with "LocalService_IM_SearchSessionMsg" and pages of 30.
 * onCreate runs a first load from BegintId 0. When the list is scrolled to its end and the
 * footer's status is 0, the next page is requested, starting after the last shown item. Results go
 * to FootprintsLoadCallback and FootprintsPageCallback, which work on the FootprintsAdapter.
 * Tapping an entry whose message type is 1 opens KongjianActivity for its sender.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageItem;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.MsgNotificationItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * IM踩踩页面，点击条目进入用户空间
 */
public class IMFootprintsActivity extends Activity implements 
	AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * The value -1 marks a missing extra; onCreate then finishes without building views.
	 */
	private int sessionId;
	
	private View backButton;
	PullToRefreshListView listView;
	FootprintsAdapter adapter;
	ListFooterLoadView footerView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_footprints_activity);
		Intent intent = this.getIntent();
		sessionId = intent.getIntExtra("sessionId", -1);
		if(sessionId == -1){
			ToastUtils.showShort(this, "参数错误！");
			this.finish();
		}else{
			initViews();
			loadMessages(null);
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new CloseClickListener(this));
		
		TextView titleView = (TextView)findViewById(R.id.topbar_txt_title);
		titleView.setText("踩踩");
		
		listView = (PullToRefreshListView) findViewById(R.id.im_footprints_listview);
		listView.setTopHeadHeight(0);
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(this);
		DelayedReloadRunnable reloadTask = new DelayedReloadRunnable(this);
		listView.setTask(reloadTask);
		
		
		View divider = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		divider.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(divider);
		
		
		// Init footer view
		footerView = (ListFooterLoadView) LayoutInflater.from(this)
				.inflate(R.layout.list_footer_loader_view, null);
		// The footer starts hidden and is only shown by onScroll; tapping it goes to
		// RetryClickListener.
		footerView.hideAll();
		footerView.setOnClickListener(new RetryClickListener(this));
		listView.addFooterView(footerView);
		
		adapter = new FootprintsAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(this);
		
	}
	
	/**
	 * Builds the query as space-separated key:value fields. For example, sessionId 12 gives
	 * "SearchStr: SessionId:12 BegintId:0 Forward:0 PageSize:30". The runnable is passed through
	 * to the loader.
	 */
	final void loadMessages(Runnable runnable){
		String args = "SearchStr: SessionId:" + sessionId + " BegintId:0 Forward:0 PageSize:30";
		
		LocalDataLoader localDataLoader = new LocalDataLoader(this, 
				"LocalService_IM_SearchSessionMsg", 
				args, runnable);
		localDataLoader.execute(new FootprintsLoadCallback(this));
	}
	
	/**
	 * The starting id is the last shown message's getMode() value; it stays 0 when the list is
	 * empty or that message is null. For example, 30 items whose last has getMode() 845 give "…
	 * BegintId:845 Forward:1 PageSize:30", and 845 is also handed to the loader.
	 */
	final void loadMoreMessages(){
		int beginId = 0;
		int count = adapter.getCount();
		if(count > 0){
			// 从末尾取最后一个记录
			ChatMessage2 item = adapter.getItemAt(count - 1).getMessage();
			if(item != null){
				beginId = item.getMode();
			}
		}
		String args = "SearchStr: SessionId:" + sessionId + " BegintId:" + beginId + " Forward:1 PageSize:30";
		
		LocalDataLoader localDataLoader = new LocalDataLoader(this, 
				"LocalService_IM_SearchSessionMsg", 
				args, beginId);
		localDataLoader.execute(new FootprintsPageCallback(this));
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {
		boolean isScrollEnd = false;
		// The end is checked only while the footer is attached to this list. The list counts as
		// scrolled to the end once its last visible child's bottom reaches the list's height.
		if(footerView.getParent() == listView){
			View lastChild = listView.getChildAt(listView.getChildCount() - 1);
			int listBottom = lastChild.getBottom();
			isScrollEnd = (listBottom >= listView.getHeight()); 
		}
		
		if (isScrollEnd) {
			// Only footer status 0 starts a page load. Away from the end, a footer in status 2 or
			// 3 is hidden again.
			if (footerView.getStatus() == 0){
				footerView.showLoading();
				loadMoreMessages();
			}
		} else {
			if (footerView.getStatus() == 2 ||
					footerView.getStatus() == 3) {
				footerView.hideAll();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions include the list's header views. With one header, a tap at position 1
		// becomes item 0. Taps on headers or the footer fall outside 0..count-1 and are ignored.
		position -= listView.getHeaderViewsCount();
		if(position < 0 || position >= adapter.getCount()){
			return;
		}
		
		MessageItem item = adapter.getItemAt(position);
		ChatMessage2 message = item.getMessage();
		if(message != null && message.getMsgType() == 1){
			Bundle bundle = new Bundle();
			bundle.putInt("WoStatus", 2);
			// The user id for the profile screen is taken from the item's getReadFlag() value.
			bundle.putInt("UserId", item.getReadFlag());
			bundle.putString("UserName", item.getSenderName());
			
			Intent intent = new Intent(this, KongjianActivity.class);
			intent.putExtras(bundle);
            startActivity(intent);
		}
	}
	
	/**
	 * items stays null until the first addItems, and getCount reports 0 until then.
	 */
	class FootprintsAdapter extends BaseAdapter{
		List<MessageItem> items;
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		
		public MessageItem getItemAt(int position){
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgNotificationItemView view;
			// A recycled view is reused only if it is a MsgNotificationItemView; otherwise a new
			// row is inflated.
			if(convertView != null && convertView instanceof MsgNotificationItemView){
				view = (MsgNotificationItemView)convertView;
			}else{
				view = (MsgNotificationItemView)LayoutInflater.from(IMFootprintsActivity.this)
						.inflate(R.layout.msg_notification_item, parent, false);
			}
			MessageItem item = getItemAt(position);
			view.bindNotification(item, position);
			return view;
		}
		
		/**
		 * Empties the list but keeps the same instance; the caller must notify the list itself.
		 */
		void clearItems(){
			if(items != null){
				items.clear();
			}
		}
		/**
		 * Appends each message wrapped as a MessageItem, creating the list on first use. A null
		 * list adds nothing; no change notification is sent here.
		 */
		void addItems(List<ChatMessage2> data){
			if(data != null){
				if(items == null){
					items = new ArrayList<>();
				}
				int len = data.size();
				MessageItem item;
				for(int i = 0; i < len; i++){
					item = MessageItem.wrap(data.get(i));
					items.add(item);
				}
			}
		}
	}
}
