/*
 * Shows one received gift, with its image, name and description at the top and a paged list of who
 * sent it below. onCreate reads the launch extras, chooses the title by whether the shown user is
 * the signed-in one, and requests records page 1. RecordListCallback appends each non-empty page
 * and advances page. The image comes from the url extra, or else from a gift-info request that
 * GoodsCallback handles. Scrolling past the headers and tapping a failed footer reload through
 * loadRecords, and tapping a giver's avatar opens that giver's space screen.
 */
package com.pelmezo.ktvdaren.intergral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.NewKongJianTabAty;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ReceivedPresentRecordItemView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.ReceivedPresentRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class ReceivedPresentDetailAty extends BaseAty implements AbsListView.OnScrollListener {
	private static final int FOOTHEAD_SNAPSCROLL_THRESHOLD = 3;
	private View backButton;
	private PullToRefreshListView listView;
	ListFooterLoadView footerView;
	RecordAdapter adapter;
	/**
	 * Records loaded so far, one per list row, appended by RecordListCallback.
	 */
	List<ReceivedPresentRecordEntity> records;
	
	/**
	 * Package-visible so GoodsCallback can fill them from the gift-info response.
	 */
	BaseImageView presentImage;
	TextView descText;
	/**
	 * False when the shown user is not the signed-in one; passed to each row bind.
	 */
	private boolean isSelf = true;
	private int giftId;
	/**
	 * Next records page to fetch, starting at 1; read by RecordMoreClickListener and advanced by
	 * RecordListCallback.
	 */
	int page;
	private int userId;
	private int musicId;
	private int lastFirstVisible;
	private int lastTop;
	private int downScrolls;
	private int upScrolls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.received_present_detail_aty);
		onSetup();
		bindListeners();
		initData();
		loadFirstPage();
	}

	@Override
	protected void onSetup() {
		backButton = findViewById(R.id.topbar_btn_back);
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
    listView.addFooterView(footerView);
    footerView.hideAll();
    
    // Found here because initData, which runs next, may load into presentImage or start the
    // request that writes both views.
    presentImage = (BaseImageView) findViewById(R.id.img_present);
    descText = (TextView) findViewById(R.id.tv_present_desc);
	}
	
	protected void bindListeners() {
		RecordBackClickListener bcl = new RecordBackClickListener();
		backButton.setOnClickListener(bcl);
		footerView.setOnClickListener(new RecordMoreClickListener(this));
		listView.setOnScrollListener(this);
	}
	
	protected void initData() {
		String de = null;
		String ti = "礼物";
		String url = null;
		Bundle inputExtras = this.launchIntent.getExtras();
		String conName = "我";
		if(null != inputExtras) {
			de = inputExtras.getString("desc");//礼物描述
			ti = inputExtras.getString("title");//礼物名称
			userId = inputExtras.getInt("userid");//用户id
			giftId = inputExtras.getInt("giftid");//礼物id
			musicId = inputExtras.getInt("musicid");//歌曲id
			
			url = inputExtras.getString("url");
			// Without an image url the gift details are fetched, and GoodsCallback later sets both
			// the image and the description.
			if(!TextUtils.isEmpty(url)) {
				presentImage.loadUrlWithResource(url, 0);
			}else {
				loadGoods(giftId);
			}
		} else {
			// finish does not stop this method, so the rest still runs with userId and giftId at
			// 0.
			finish();
		}
		
		// getString returns null for an absent title, so the default name is restored here.
		if(TextUtils.isEmpty(ti)) ti = "礼物";
		final int uid = AccountManager.getInstance().getCurrentUid(this);
		// A different user id switches the title prefix and makes rows bind with isSelf false.
		if(userId != uid) {
			isSelf = false;
			conName = "TA";
		}
		TextView title = (TextView) findViewById(R.id.topbar_txt_title);
		title.setSingleLine();
		title.setText(conName + "收到的" + ti);
		
		TextView presentName = (TextView)findViewById(R.id.tv_present_name);
		presentName.setText(ti);
		descText.setText(de);
		resetPage();
		
		// Created before loadFirstPage runs, since the records callback appends into this list.
		records = new ArrayList<ReceivedPresentRecordEntity>(30);
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
	}
	
	
	private void loadGoods(int goodsId) {
		RequestSpec goodsRequest = ApiRequests.getGiftInfo(goodsId);
		final GoodsCallback callback = new GoodsCallback(this, goodsRequest);
		callback.dispatch(this.getClass().getName());
	}
	
	private void loadFirstPage() {
		loadRecords(page);
	}
	
	/**
	 * Picks the plain or the music-specific detail endpoint at 30 records per page, from the page
	 * field.
	 */
	private RequestSpec buildRequest() {
		if(musicId == 0) {//普通请求
			return ApiRequests.getRecDetail(userId, giftId, page, 30);
		}else {//参数加上歌曲id
			return ApiRequests.getRecDetailWithMusic(userId, giftId, musicId, page, 30);
		}
		
	}
	
	/**
	 * The request is built from the page field, so callers pass page itself.
	 */
	final void loadRecords(int pageNo) {
		RequestSpec rs = buildRequest();
		RecordListCallback callback = new RecordListCallback(this, rs);
		callback.dispatch(this.getClass().getName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// records is only created in initData, hence the null check.
		if(records != null) {
			records.clear();
		}
		backButton.setOnClickListener(null);
		listView.setOnScrollListener(null);
		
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
			// Runs only while the footer is attached and the list is past its headers; status 0
			// starts a load of the current page.
			if(this.footerView.getStatus() == 0) {
				Log.d("ReceivedPresentDetailAty", "foot start");
				this.footerView.showLoading();
				loadRecords(page);
			}
		}else {
			// Otherwise a footer in status 2 is redrawn as failed.
			if(this.footerView.getStatus() == 2) {
				Log.d("ReceivedPresentDetailAty", "footer failed");
				this.footerView.showFailed();
			}
		}
		
		int newFirstVisible = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		if(null != v) {
			int newTop = v.getTop();
			// Three downward callbacks in a row, away from position 0, zero the footer and head
			// heights.
			if(newFirstVisible > lastFirstVisible ||
					(newFirstVisible == lastFirstVisible && newTop < lastTop)) {
				upScrolls = 0;
				downScrolls++;
				if(downScrolls >= FOOTHEAD_SNAPSCROLL_THRESHOLD && newFirstVisible != 0) {
					downScrolls = 0;
					this.listView.setBottomFooterHeight(0);
					this.listView.setTopHeadHeight(0);
				}
			}
			// An upward move clears the downward streak, which interrupts a pending collapse.
			if(newFirstVisible < lastFirstVisible ||
					(newFirstVisible == lastFirstVisible && newTop > lastTop)) {
				downScrolls = 0;
				upScrolls++;
				if(upScrolls >= FOOTHEAD_SNAPSCROLL_THRESHOLD) {
					upScrolls = 0;
				}
			}
			lastFirstVisible = newFirstVisible;
			lastTop = newTop;
		}
	}

	/**
	 * Called by RecordListCallback only after a non-empty page is appended.
	 */
	final void incrementPage() {
		page++;
		Log.d("ReceivedPresentDetailAty", "page = " + page);
	}

	private void resetPage() {
		page = 1;
	}

	private class RecordBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				ReceivedPresentDetailAty.this.finish();
				break;
			default:
				break;
		}
		}
	}
	
	private class GiverClickListener implements View.OnClickListener {
		private ReceivedPresentRecordEntity entity;
		public GiverClickListener(ReceivedPresentRecordEntity u) {
			entity = u;
		}

		@Override
		public void onClick(View v) {
			// 查看某个用户的空间
			if(null != entity) {
				// Tapping the user being viewed does nothing; any other giver opens the space
				// screen with that giver's id and nickname.
				if(entity.getGiveuserid() != ReceivedPresentDetailAty.this.userId) {
					Intent kongjianIntent = new Intent(ReceivedPresentDetailAty.this,NewKongJianTabAty.class);
					Bundle extras=new Bundle();
					extras.putInt("WoStatus", 2);
					extras.putInt("UserId", entity.getGiveuserid());
					extras.putString("UserName", entity.getGiveusernick());
					kongjianIntent.putExtras(extras);
					startActivity(kongjianIntent);
				}
			}
		}
	}
	
	/**
	 * One record per row; getItem relies on initData having created records before the adapter is
	 * attached.
	 */
	class RecordAdapter extends BaseAdapter {
		public int getCount() {
			return (null == records) ? 0 : records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ReceivedPresentRecordItemView view;
			if(null == convertView) {
				view = (ReceivedPresentRecordItemView) LayoutInflater.from(ReceivedPresentDetailAty.this).inflate(R.layout.received_present_record_item_view, null);
			}else {
				view = (ReceivedPresentRecordItemView) convertView;
			}
			
			view.bind(ReceivedPresentDetailAty.this.userId, (ReceivedPresentRecordEntity)getItem(position), isSelf);
			// A new listener is set on each bind because a recycled row view must point to its
			// current record.
			view.getGiverImg().setOnClickListener(new GiverClickListener((ReceivedPresentRecordEntity)getItem(position)));
			return view;
		}
	}
}
