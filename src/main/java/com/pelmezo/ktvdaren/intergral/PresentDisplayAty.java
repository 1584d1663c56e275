/*
 * Shows a paged grid of the presents a user received, three per row, and uses a music-specific
 * list when a music id is passed in. onCreate wires the views and listeners and then requests page
 * 1. PresentListCallback appends each response to the shared presents list, notifies the adapter
 * and advances page, so page holds the next page to fetch. Scrolling past the headers, tapping the
 * footer and pull-to-refresh all reload through loadPage. Tapping a present opens
 * ReceivedPresentDetailAty.
 */
package com.pelmezo.ktvdaren.intergral;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PresentItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.PresentEntity;

import java.util.ArrayList;
import java.util.List;

public class PresentDisplayAty extends BaseAty implements AbsListView.OnScrollListener {
	/**
	 * After this many downward scroll callbacks in a row, onScroll collapses the list's top head
	 * and bottom footer.
	 */
	private static final int FOOTHEAD_SNAPSCROLL_THRESHOLD = 3;
	PresentGridAdapter adapter;
	/**
	 * Flat list of every loaded present. The adapter groups it into rows, and PresentListCallback
	 * fills it and clears it on page 1.
	 */
	List<PresentEntity> presents;
	private View backButton;
	PullToRefreshListView listView;
	ListFooterLoadView footerView;
	private int userId;
	private int musicId;
	/**
	 * Starts at 1, is advanced only after a non-empty page response, and is reset to 1 by
	 * pull-to-refresh.
	 */
	private int page;
	/**
	 * The previous onScroll call's first visible position and the top offset of its first child,
	 * compared against the current values to tell scroll direction.
	 */
	private int lastFirstVisible;
	private int lastTop;
	/**
	 * Streak counters for each scroll direction; a move in one direction zeroes the other counter.
	 */
	private int downScrolls;
	private int upScrolls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_display_aty);
		onSetup();
		bindListeners();
		initData();
		// Runs last, since it needs the presents list, the adapter and page 1 set by
		// initData.
		loadFirstPage();
	}

	@Override
	protected void onSetup() {
		backButton = findViewById(R.id.topbar_btn_back);
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		// Inflated without a parent and hidden at first; PresentListCallback and onScroll then
		// switch it between the loading, failed and no-more states.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
    listView.addFooterView(footerView);
    footerView.hideAll();
    
    View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
    hintView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    	getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
    listView.setPullnReleaseHintView(hintView);
	}
	
	protected void bindListeners() {
		BackClickListener bcl = new BackClickListener();
		backButton.setOnClickListener(bcl);
		listView.setOnScrollListener(this);
		footerView.setOnClickListener(new PresentMoreClickListener(this));
	}
	
	protected void initData() {
		// Missing extras, or missing keys, leave userId and musicId at 0.
		Bundle inputExtras = this.launchIntent.getExtras();
		if(null!=inputExtras) {
			musicId = inputExtras.getInt("musicid");
			userId = inputExtras.getInt("userid");
		}
		
		int currentUid = AccountManager.getInstance().getCurrentUid(this);
		// The prefix depends on whether the shown user is the signed-in one, and a non-zero music
		// id overrides both choices.
		String conName = (userId != currentUid) ? "TA" : "我";
		if(musicId != 0) {
			conName = "收到";
		}
		
		TextView title = (TextView) findViewById(R.id.topbar_txt_title);
		title.setSingleLine();
		title.setText(conName + "的礼物");
		
		presents = new ArrayList<PresentEntity>(30);
		// Pull-to-refresh runs this task, which resets page to 1 and reloads; the page-1 response
		// then clears the old list.
		Runnable r = new PresentRefreshTask(this);
		listView.setTask(r);
		adapter = new PresentGridAdapter();
		listView.setAdapter(adapter);
		
		resetPage();
	}
	
	protected void loadFirstPage() {
		loadPage(getPage());
	}
	
	/**
	 * The request is built from the page field, while pageNo goes to the callback, which uses it
	 * to decide whether to clear the list first.
	 */
	void loadPage(int pageNo) {
		RequestSpec rs = buildRequest();
		PresentListCallback callback = new PresentListCallback(this, rs, pageNo);
		callback.dispatch(this.getClass().getName());
	}
	
	/**
	 * Picks the plain or the music-specific list endpoint at 30 items per page.
	 */
	private RequestSpec buildRequest() {
		if(musicId == 0) {//普通礼物列表
			return ApiRequests.getRecList(userId, page, 30);
		}else {// 参数：礼物参数加歌曲id
			return ApiRequests.getRecListWithMusic(userId, musicId, page, 30);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// row footer
		if(this.footerView.getParent() == this.listView &&
				this.listView.getFirstVisiblePosition() > this.listView.getHeaderViewsCount()) {
			// Reached only while the footer is attached to this list and the first visible row is
			// past the headers; status 0 shows loading and fetches the current page.
			if(this.footerView.getStatus() == 0) {
				this.footerView.showLoading();
				loadPage(this.page);
			}
    } else {
    	// Otherwise a footer in status 2 is redrawn as failed.
    	if(this.footerView.getStatus() == 2) {
    		this.footerView.showFailed();
    	}
    }
		
		// snap footer
		int newFirstVisible = this.listView.getFirstVisiblePosition();
		// With no first child there is nothing to compare, so the previous values are kept.
		View v = this.listView.getChildAt(0);
		if(null != v) {
			int newTop = v.getTop();
			// Downward means a larger position, or the same position with the top moved up.
			// Example: three such calls in a row away from position 0 zero both heights and
			// restart the count.
			if(newFirstVisible > this.lastFirstVisible ||
				(newFirstVisible == this.lastFirstVisible && newTop < this.lastTop)) {
				this.upScrolls = 0;
				this.downScrolls++;
    		if(this.downScrolls >= FOOTHEAD_SNAPSCROLL_THRESHOLD && newFirstVisible != 0) {
    			this.downScrolls = 0;
					this.listView.setBottomFooterHeight(0);
					this.listView.setTopHeadHeight(0);
    		}
			}
				
			// An upward move clears the downward streak, and the upward count wraps back to 0 at
			// the threshold.
			if(newFirstVisible < this.lastFirstVisible ||
				(newFirstVisible == this.lastFirstVisible && newTop > this.lastTop)) {
				this.downScrolls = 0;
				this.upScrolls++;
    		if(this.upScrolls >= FOOTHEAD_SNAPSCROLL_THRESHOLD) {
    			this.upScrolls = 0;
    		}
			}
			this.lastFirstVisible = newFirstVisible;
			this.lastTop = newTop;
		}
	}

	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				PresentDisplayAty.this.finish();
				break;
			default:
				break;
		}
		}
	}

	/**
	 * Passes the keys the detail screen reads. With no music id it uses its plain request, and
	 * without a url it fetches the image itself.
	 */
	private class PresentItemClickListener implements View.OnClickListener {
		private PresentEntity entity;
		public PresentItemClickListener(PresentEntity u) {
			entity = u;
		}
		
		@Override
		public void onClick(View v) {
			if(null != entity) {
				String ti = entity.getGiftname();
				String de = entity.getDesc();
				int ai = entity.getGiftid();
				Bundle bun = new Bundle();
				bun.putString("title", ti);
				bun.putString("desc", de);
				bun.putInt("giftid", ai);
				bun.putInt("userid", PresentDisplayAty.this.userId);
				if(entity.getBigImgUrl() != null) {
					bun.putString("url", entity.getBigImgUrl());
				}
				Intent intent = new Intent(getApplicationContext(), ReceivedPresentDetailAty.class);
				intent.putExtras(bun);
				launchActivity(intent);
			}
		}
	}	
	
	/**
	 * Each adapter position is one row over the flat presents list.
	 */
	class PresentGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public PresentGridAdapter() {
			super();
			inflater = LayoutInflater.from(PresentDisplayAty.this);
		}
		
		public Object getItem(int position) {
			return getRowEntities(position);
		}

		/**
		 * Rounds up. Example: 7 presents give 7 / 3 = 2 rows, plus one for the remainder, for 3
		 * rows.
		 */
		public int getCount() {
			if(null != PresentDisplayAty.this.presents) {
				int cnt = PresentDisplayAty.this.presents.size();
				int row = cnt / 3;
				if(cnt % 3 != 0) {
					row++;
				}
				return row;
			}
			return 0;
		}
		
		// 每行三个礼物，最后一行可能不满
		public PresentEntity[] getRowEntities(int position) {
			// Example with 7 presents: position 2 is the last row and 7 % 3 = 1, so begin is 6 and
			// end is 7, giving one present and two null slots; position 0 gives presents 0 to 2.
			int size = PresentDisplayAty.this.presents.size();
	    if(position >= 0 && position <= size) {
	    	final int fnum = 3;
	    	int begin = 0, end = 0;
	      if(getCount() <= (position + 1) && size % fnum != 0) {
	        begin = fnum * position;
	        end = begin + size % fnum;
	      } else {
	        begin = fnum * position;
	        end = begin + fnum;
	      }
	      
	      PresentEntity[] entities = new PresentEntity[3];
	      for(int i = begin; i < end; i++) {
					entities[i - begin] = PresentDisplayAty.this.presents.get(i);
					// Returns once the row's last index is filled; the slots left null mark empty
					// cells for getView.
					if(i == (end - 1)) {
						return entities;
					}
	      }
	    }
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			final PresentItemView view;
			if(null == convertView) {
				view = (PresentItemView)inflater.inflate(R.layout.present_item_view, null);
			} else {
				view = (PresentItemView)convertView;
			}
			// Null slots become INVISIBLE so the row keeps its three-cell spacing. A recycled view
			// gets a fresh listener for its current entity.
			PresentEntity[] entities = getRowEntities(position);
			for(int i = 0; i < entities.length; i++) {
				if(null != entities[i]) {					
					view.getItemLayout(i).setVisibility(View.VISIBLE);
					view.getItemName(i).setText(entities[i].getGiftname());
					view.getItemNum(i).setText(""+entities[i].getGifttotal());
					view.getItemImage(i).loadUrlWithResource(entities[i].getSmallImgUrl(), 0);
					view.getItemLayout(i).setOnClickListener(new PresentItemClickListener(entities[i]));
				} else {
					view.getItemLayout(i).setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
	}
	
	/**
	 * Called by PresentListCallback after a non-empty page is appended.
	 */
	final void incrementPage() {
		this.page++;
	}
	
	final void resetPage() {
		this.page = 1;
	}
	
	final int getPage() {
		return this.page;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presents.clear();
		footerView.setOnClickListener(null);
		listView.setOnScrollListener(null);
		backButton.setOnClickListener(null);
	}
}
