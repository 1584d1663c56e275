/*
 * Lists the upload tasks held by the shared STBSession and lets the user act on each recording
 * through a popup menu. initViews fills the adapter from getUploadTasks and registers this
 * activity for session change bits 46 and 29. onSessionChanged then reloads the list on 46 and
 * copies isRecordEnabled into the record switch on 29, and onDestroy removes the registration.
 * Tapping a row's expand control builds menu titles from the item's score, and startUpload runs an
 * UploadThread behind a loading dialog. onScroll works out the scroll direction from the first
 * visible row and its top offset.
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

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.LKMeidaItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SlidingSwitch;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.model.song.SongRank;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxLKYiLuTabActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener, STBSession.SessionListener {
	private PullToRefreshListView listView;
	private MediaAdapter mediaAdapter;
	/**
	 * Set to false whenever an item menu opens; onPause makes the analytics pause call only while
	 * this is true and pageType is 1.
	 */
	private boolean trackPage = false;
	private int screenWidth = 0;
	private int lastSelected = -1;

	private int pageType = 1;
	/**
	 * Menu labels keyed 0 to 3 (upload, cancel upload, playback, delete recording); showItemMenu
	 * picks entries by these keys.
	 */
	SparseArray<CharSequence> menuLabels = new SparseArray<CharSequence>();

	private SlidingSwitch recordSwitch;

	/**
	 * Baseline for onScroll: the first visible row and its top offset as last saved.
	 */
	private int firstVisibleItem = 0;
	private int firstItemOffset = 0;
	volatile boolean isScrolledDown;
	/**
	 * Last value reported by onScrollStateChanged; onScroll skips the stack calls while the list
	 * is flinging.
	 */
	volatile int scrollState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leike_yilu_tab_activity);
		initViews();
		initMenuLabels();
		// The baseline starts at row 0, offset 0, so the first onScroll compares against the top
		// of the list.
		firstVisibleItem = 0;
		firstItemOffset = 0;
	}

	private void initMenuLabels() {
		menuLabels.put(0, "上传录音");
		menuLabels.put(1, "取消上传");
		menuLabels.put(2, "回放");
		menuLabels.put(3, "删除录音");
	}

	private void initViews() {

		if (pageType == 2) {
			trackPage = true;
		}

		screenWidth = ScreenUtil2.getScreenWidth(this);
		listView = (PullToRefreshListView) findViewById(R.id.leike_yidian_list_listview);
		
		((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View)listView.getParent()).setPadding(0, 0, 0, 0);
		listView.setTopHeadHeight(0);
		// The list footer is as tall as the bottom bar image's intrinsic height.
		listView.setBottomFooterHeight(getResources().getDrawable(R.drawable.thunderbox_bottombar_bg).getIntrinsicHeight());
		listView.setHeaderDividersEnabled(false);
		mediaAdapter = new MediaAdapter();
		listView.setAdapter(mediaAdapter);
		listView.setOnScrollListener(this);

		recordSwitch = (SlidingSwitch) findViewById(R.id.leike_yilu_switch_record);
		recordSwitch.setOnChangedListener(new YiLuSwitchListener(this));

		// If the session is absent, the list stays empty (getCount returns 0), no listener is
		// registered, and onDestroy skips removeListener in the same way.
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			mediaAdapter.setItems(stbSession.getUploadTasks());
			STBSession.ChangeMask mk = new STBSession.ChangeMask();
			mk.setBit(46);
			mk.setBit(29);
			STBSession.addListener(this, stbSession, mk);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isParentGroupActive()) {

		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Only a row's expand control opens the menu, and views with other ids do nothing. An
	 * out-of-range position gives a null item, so no menu is shown.
	 */
	public void showItemMenu(View view, int position) {
		trackPage = false;
		switch (view.getId()) {
		case R.id.mediaselected_item_expand:
			selectedItem = mediaAdapter.getMediaItem(position);
			if (selectedItem != null) {
				List<CharSequence> titles = new ArrayList<CharSequence>();
				final int curState = selectedItem.getScore();

				// -1, -2 and 0..100 allow cancelling; 101 and any other state allow upload and delete
				if (curState == 101) {
					titles.add(menuLabels.get(0));
					titles.add(menuLabels.get(2));
					titles.add(menuLabels.get(3));
				} else if ((curState == -1) || (curState == -2) || (curState >= 0 && curState <= 100)) {
					titles.add(menuLabels.get(1));
					titles.add(menuLabels.get(2));
				} else {
					titles.add(menuLabels.get(0));
					titles.add(menuLabels.get(2));
					titles.add(menuLabels.get(3));
				}
				// The option listener gets the same titles list the dialog shows. For example,
				// score 50 gives [cancel upload, playback], while 101 or -3 gives [upload,
				// playback, delete].
				ItemMenuDialog itemMenuDialog = new ItemMenuDialog.Builder(this, new YiLuOptionListener(this, titles)).setItems(titles).create();
				itemMenuDialog.show();
			}
			break;

		}
	}

	LoadingDialog uploadProgressDialog;

	/**
	 * Needs a signed-in user (uid not 0), a non-null rank that has a song, and a command
	 * dispatcher; if any of these is missing, it returns without showing anything.
	 */
	void startUpload(SongRank mediaItem) {

		int uid = AccountManager.getInstance().getCurrentUid(this);
		if (uid == 0 || mediaItem == null) {
			return;
		}
		Song item = mediaItem.getSong();
		if (item == null) {
			return;
		}
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher == null) {
			return;
		}
		// Dismisses the dialog from any earlier request so that only one loading dialog is shown
		// and referenced by uploadProgressDialog.
		if (uploadProgressDialog != null) {
			uploadProgressDialog.dismiss();
		}
		uploadProgressDialog = LoadingDialog.create(this);
		uploadProgressDialog.setMessage("正在发送上传请求...");
		uploadProgressDialog.show();
		// The request runs on the started thread after the dialog appears; this method does not
		// dismiss the dialog itself.
		UploadThread uploadThread = new UploadThread(this, dispatcher, mediaItem, item, uid);
		uploadThread.start();
	}

	/**
	 * The row last opened through showItemMenu.
	 */
	SongRank selectedItem;

	public class MediaAdapter extends BaseAdapter {
		private List<SongRank> items;

		@Override
		public Object getItem(int position) {
			return getMediaItem(position);
		}

		/**
		 * Compares by reference: passing back the same list object skips notifyDataSetChanged, so
		 * only a different list instance causes a redraw from this call.
		 */
		void setItems(List<SongRank> items) {
			if (items != this.items) {
				this.items = items;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public SongRank getMediaItem(int index) {
			// Returns null when the list is null or the index is outside 0..count-1; for example,
			// index 5 with 5 items gives null.
			return (items == null || index < 0 || index >= getCount()) ? null : items.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LKMeidaItemView view = null;
			if (convertView == null) {
				view = (LKMeidaItemView) LayoutInflater.from(ThunderBoxLKYiLuTabActivity.this).inflate(R.layout.leike_mediaselected_listitem, parent, false);
			} else {
				view = (LKMeidaItemView) convertView;
			}
			SongRank item = getMediaItem(position);
			// A recycled row is rebound here; the item is null when the position is out of range.
			view.bindData(item, position);
			return view;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Direction is found by comparing the first visible row and its top offset with the saved
		// baseline; the passed-in position arguments are not used for this.
		int curFirstItem = view.getFirstVisiblePosition();
		View itemView = view.getChildAt(0);
		Logger2.log("LeikeYiDianTabActivityLOG", "onscrolling");
		if (itemView != null) {
			int curOffset = itemView.getTop();
			Logger2.log("LeikeYiDianTabActivityLOG", "diangeonscroll curFirstItem = " + curFirstItem + "   firstItem = " + this.firstVisibleItem + "   curOffset = " + curOffset + "   offset = "
					+ this.firstItemOffset);
			// Down means a later first row, or the same row moved up. With saved (3, -10), a
			// current (3, -25) or (4, 0) both count as down.
			if (curFirstItem > this.firstVisibleItem || (curFirstItem == this.firstVisibleItem && curOffset < this.firstItemOffset)) {

				this.isScrolledDown = true;
				// When the list's top is below its parent's top, the pop is issued and the method
				// returns before saving the new baseline, so the next call still compares against
				// the older position.
				if (listView.getTop() > 0) {
					if (scrollState != SCROLL_STATE_FLING) {
						onStackPop(8);
					}
					return;
				} else {
					if (scrollState != SCROLL_STATE_FLING) {
						onStackPush(8);
					}
				}

			}
			// Up is the mirror case: with saved (3, -25), a current (3, -10) or (2, 0) counts as
			// up. An equal row and offset only refreshes the baseline.
			if (curFirstItem < this.firstVisibleItem || (curFirstItem == this.firstVisibleItem && curOffset > this.firstItemOffset)) {
				this.isScrolledDown = false;
				if (scrollState != SCROLL_STATE_FLING) {
					onStackPop(8);
				}
			}
			this.firstVisibleItem = curFirstItem;
			this.firstItemOffset = curOffset;
		}
	}

	@Override
	public void onStackPush(int mask) {
	}

	@Override
	protected void onStackPop(int mask) {
	}

	@Override
	protected void onStackClear(int mask) {
	}

	public boolean isParentGroupActive() {
		// Returns true only when a parent group exists and reports itself active.
		if (getParentGroup() != null)
			return getParentGroup().isGroupActive();
		return false;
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

		if (pageType == 1 && trackPage) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}

	}

	@Override
	protected void onDestroy() {
		Logger2.log("LeikeYiDianTabActivityLOG", "onDestroy");
		super.onDestroy();
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			// Pairs with the addListener in initViews, so the session stops calling back into this
			// activity once it is destroyed.
			STBSession.removeListener(stbSession, this);
		}

	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// Passes the whole window view tree to recycleViewTree; clearSelection passes the same
		// tree to restoreViewTree, so the two calls pair up.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void onSessionChanged(int mask) {
		// The mask is compared for equality, so only notifications carrying exactly 46 or 29 have
		// an effect.
		if (mask == 46) {
			STBSession stbSession = STBSession.getInstance();
			if (stbSession != null) {
				mediaAdapter.setItems(stbSession.getUploadTasks());
			}
		} else if (mask == 29) {
			STBSession stbSession = STBSession.getInstance();
			if (stbSession != null) {
				recordSwitch.setChecked(stbSession.isRecordEnabled());
			}
		}
	}

}
