/*
 * Shows a room screen that lists recommended songs, offers menu buttons that open other screens,
 * and sends playback commands through the ServiceBridge callback adapter. The list pages through
 * results as the user scrolls: onScroll asks loadPage for more when the footer comes into view,
 * and SongAdapter draws each row, whose order button calls orderSong. Room data comes from
 * ServiceBridge.getHttpBinding on each use, and the screen closes itself on resume unless the
 * bridge state is 4. STBSession change events for keys 7 and 9 update the play control fragment,
 * so the listener added in initListeners is removed in onDestroy.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseFragmentActivity;
import com.pelmezo.ktvdaren.box.live.ThunderBoxGiftsAty;
import com.pelmezo.ktvdaren.box.live.ThunderBoxLiveRoomAty;
import com.pelmezo.ktvdaren.box.live.VODLiveInviteAty;
import com.pelmezo.ktvdaren.fragments.box.ThunderBoxPlayControlFragment;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdaren.popup.MoreMenuPopup;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.RoomInfo;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click handler, scroll listener, Google API callback target, STBSession listener and play
 * control listener all at once, so each of those sources calls back into this one instance.
 */
public class ThunderBoxRoomAty extends BaseFragmentActivity implements OnClickListener, AbsListView.OnScrollListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, STBSession.SessionListener, ThunderBoxPlayControlFragment.PlayControlListener {

	PullToRefreshListView listView;

	/**
	 * Created in setupContent; until then the adapter reports zero rows instead of failing.
	 */
	List<TDBoxRecommendSongEntity> recommendSongs;

	SongAdapter adapter;

	LoadingDataProgress loadingProgress;

	ListFooterLoadView footerView;

	/**
	 * Page number used by loadPage to choose a cache mode; it starts at 1, and page 1 uses the
	 * overriding cache mode.
	 */
	private int pageIndex = 1;

	/**
	 * Position and top offset of the first visible row as seen by the previous onScroll event,
	 * used to tell scroll direction.
	 */
	private int firstVisiblePosition, firstVisibleTop;

	private int scrollUpCount, scrollDownCount;

	private ThunderBoxPlayControlFragment playControlFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Empties the shared image cache before the base class builds the screen, so cover images
		// are fetched again for this room.
		NetworkManager.getInstance().getImageCache().clear();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int state = ServiceBridge.getInstance(this).getState();
		// Any bridge state other than 4 closes the screen each time it returns to the foreground.
		if (state != 4) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		STBSession controller = STBSession.getInstance();
		if (controller != null) {
			// Undoes the registration made in initListeners, so the session does not keep calling
			// a destroyed activity.
			STBSession.removeListener(controller, this);
		}
	}

	@Override
	protected void initData() {
		setContentView(R.layout.activity_thunder_box_room_aty);
	}

	@Override
	protected void initViews() {
		TextView title = (TextView) findViewById(R.id.topbar_txt_title);
		title.setText("我的包房");
		title.setTextSize(20f);
		Button button = (Button) findViewById(R.id.topbar_txtbtn_right);
		button.setOnClickListener(this);
		button.setBackgroundDrawable(null);
		button.setText("邀请");
		button.setTextSize(15f);

		TextView roomNameView = (TextView) findViewById(R.id.tv_enter_live_room);
		RoomInfo roomInfo = ServiceBridge.getInstance(this).getHttpBinding();
		if (roomInfo != null) {
			roomNameView.setText(roomInfo.getRoomName());
		}

		LayoutInflater inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		/** set menus background color. **/
		ViewGroup menusGroup = (ViewGroup) inflater.inflate(R.layout.thunder_box_room_menu_header, null);

		// The array is sized from menuColors, which holds seven colours, matching the seven header
		// images filled below; index i of each array belongs to the same menu item.
		ImageView[] images = new ImageView[menuColors.length];
		images[0] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_order_song);
		images[1] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_phone_mic);
		images[2] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_make_mv);
		images[3] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_push_video);
		images[4] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_give_present);
		images[5] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_greet);
		images[6] = (ImageView) menusGroup.findViewById(R.id.td_box_menu_item_img_barrage);

		for (int i = 0; i < images.length; i++) {
			// Each menu icon gets its own oval from createMenuBackground, e.g. index 3 gets an
			// oval in the fourth colour of menuColors.
			images[i].setBackgroundDrawable(createMenuBackground(i));
		}

		listView = (PullToRefreshListView) findViewById(R.id.lv);
		// The pull-to-refresh task receives this activity so a refresh can reload the room's data.
		listView.setTask(new RoomLoadRunnable(this));
		View header = inflater.inflate(R.layout.list_header_hint2, null);
		Resources res = getResources();

		int height = res.getDimensionPixelSize(R.dimen.list_hintview_height);
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		listView.setPullnReleaseHintView(header);
		// The header sits inside a list, so it needs AbsListView layout params rather than the
		// LinearLayout ones used for the hint view.
		menusGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(menusGroup);

		/* should setup the footer here. */
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		// The footer starts hidden; onScroll shows its loading state only when it reaches the
		// bottom of the list.
		footerView.hideAll();

		listView.addFooterView(footerView);
		adapter = new SongAdapter();

		listView.setAdapter(adapter);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.loading);
		loadingProgress.setEnabled(true);
		loadingProgress.showLoading("移动练歌房", 0);

		// Kept so onSessionChanged can switch the play and pause, original and accompany states of
		// the fragment.
		playControlFragment = (ThunderBoxPlayControlFragment) getSupportFragmentManager().findFragmentById(R.id.frag_play_control);

	}

	@Override
	protected void initListeners() {
		// Menu items live in the list header added in initViews, so this must run after initViews
		// or footerView and the header views are not there yet.
		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_order_song).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_phone_mic).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_make_mv).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_push_video).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_give_present).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_greet).setOnClickListener(this);
		findViewById(R.id.td_box_menu_item_barrage).setOnClickListener(this);

		footerView.setOnClickListener(this);
		listView.setOnScrollListener(this);

		findViewById(R.id.td_box_top_wensha).setOnClickListener(this);
		findViewById(R.id.td_box_top_ordered_songs).setOnClickListener(this);

		STBSession controller = STBSession.getInstance();
		if (controller != null) {
			STBSession.ChangeMask request = new STBSession.ChangeMask();
			// Bits 7 and 9 are the two keys onSessionChanged handles; other session changes are
			// not requested.
			request.setBit(7);
			request.setBit(9);
			STBSession.addListener(this, controller, request);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Fetched once per click; cases that need room data break with no intent when it is null,
		// so nothing is started.
		RoomInfo roomInfo = ServiceBridge.getInstance(this).getHttpBinding();
		switch (v.getId()) {
		case R.id.topbar_btn_back: {
			finish();
			break;
		}
		case R.id.td_box_menu_item_order_song: {
			intent = new Intent(this, ThunderBoxDiangeTabAty.class);
			break;
		}
		case R.id.td_box_menu_item_phone_mic: {
			ToastUtils.showShort(this, "功能正在开发中");
			break;
		}
		case R.id.td_box_menu_item_make_mv: {
			intent = new Intent(this, ThunderBoxMakeMVOrderSongAty.class);
			intent.putExtra("order_song_title", "选择歌曲");
			break;
		}
		case R.id.td_box_menu_item_push_video: {
			intent = new Intent(this, MediaShareEntryAty.class);
			break;
		}
		case R.id.td_box_menu_item_give_present: {
			if (roomInfo == null) break;
			ToastUtils.showShort(this, "送礼物");
			intent = new Intent(this, ThunderBoxGiftsAty.class);
			intent.putExtra("requesturl", roomInfo.getServerUrl());
			intent.putExtra("roominfo", roomInfo.getRoomInfo());
			break;
		}
		case R.id.td_box_menu_item_greet: {
			ToastUtils.showShort(this, "功能正在开发中");
			break;
		}
		case R.id.td_box_menu_item_barrage: {
			ToastUtils.showShort(this, "弹幕");
			intent = new Intent(this, BarrageActivity.class);
			break;
		}
		case R.id.td_box_top_wensha: {
			if (roomInfo == null) break;
			intent = new Intent(this, ThunderBoxLiveRoomAty.class);
			intent.putExtra("roominfo", roomInfo.getRoomInfo());
			intent.putExtra("roomname", roomInfo.getRoomName());
			intent.putExtra("ktvid", roomInfo.getKtvId());
			intent.putExtra("ktvname", roomInfo.getKtvName());
			intent.putExtra("requesturl", roomInfo.getServerUrl());
			break;
		}
		case R.id.td_box_top_ordered_songs: {
			intent = new Intent(this, ThunderBoxYiDianAty.class);
			break;
		}
		case R.id.topbar_txtbtn_right: {
			intent = new Intent(this, VODLiveInviteAty.class);
			// The invite screen takes the library's RoomInfo type, so each field of the bridge's
			// RoomInfo is copied across before it is attached to the intent.
			com.pelmezo.ktvdarenlib.model.room.RoomInfo entity = new com.pelmezo.ktvdarenlib.model.room.RoomInfo();
			RoomInfo room = ServiceBridge.getInstance(this).getHttpBinding();
			// Clearing intent here stops the final startActivity from opening the invite screen
			// without room data.
			if (room == null) { intent = null; break; }
			entity.setInfo(room.getRoomInfo());
			entity.setRoomName(room.getRoomName());
			entity.setKtvId(room.getKtvId());
			entity.setKtvName(room.getKtvName());
			entity.setRequestUrl(room.getServerUrl());
			VODLiveInviteAty.putEntityExtra(entity, intent);
			break;
		}
		default: {
			break;
		}
		}
		// Only cases that built an intent start a screen; toast-only cases and the back button
		// leave it null.
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void setupContent() {
		recommendSongs = new ArrayList<TDBoxRecommendSongEntity>();
	}

	@Override
	protected void loadData() {
		loadRecommendSongs();
	}

	private void loadRecommendSongs() {
		RoomRecommendLoadTask task = new RoomRecommendLoadTask(this);
		task.executeParallel();
	}

	final void loadPage(int page) {
		NetworkManager.CacheMode mode;
		// The mode depends on the current pageIndex, not on the page argument; e.g. with pageIndex
		// 1 the request for page 1 uses OVERRIDE, and any later page uses NO_CACHE.
		if (getPageIndex() == 1) {
			mode = NetworkManager.CacheMode.OVERRIDE;
		} else {
			mode = NetworkManager.CacheMode.NO_CACHE;
		}
		RoomRecommendRequestListener listener = new RoomRecommendRequestListener(this, mode,
				ApiRequests.getWxHot(page, 30));
		listener.dispatch(getClass().getName());
	}

	class SongAdapter extends BaseAdapter {

		@Override
		public boolean hasStableIds() {
			return super.hasStableIds();
		}

		@Override
		public int getCount() {
			// Null-safe because the list view can ask for a count before setupContent has created
			// the list.
			return recommendSongs == null ? 0 : recommendSongs.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendSongs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ItemClickListener implements OnClickListener {
			public ItemClickListener() {
			}

			@Override
			public void onClick(View v) {
				// The clicked view carries its song entity as a tag set in bindSongItem, so one
				// shared listener serves every row.
				orderSong((TDBoxRecommendSongEntity) v.getTag());
			}
		}

		private ItemClickListener itemClickListener = new ItemClickListener();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SongItemHolder holder = null;
			// New rows are inflated once and their child views cached in a SongItemHolder;
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new SongItemHolder();
				convertView = LayoutInflater.from(ThunderBoxRoomAty.this).inflate(R.layout.td_box_recmd_song_item_view, null);

				holder.cover = (RoundCornerImageView) convertView.findViewById(R.id.thunderbox_diange_item_music_image);
				holder.songName = (TextView) convertView.findViewById(R.id.tv_td_box_recmd_song_name);
				holder.singerName = (TextView) convertView.findViewById(R.id.tv_td_box_recmd_singer_name);
				holder.orderText = (TextView) convertView.findViewById(R.id.tv_td_box_recmd_song_order);
				convertView.setTag(holder);
			} else {
				holder = (SongItemHolder) convertView.getTag();
			}
			TDBoxRecommendSongEntity entity = (TDBoxRecommendSongEntity) getItem(position);
			bindSongItem(holder, entity);

			return convertView;
		}

		private void bindSongItem(SongItemHolder holder, TDBoxRecommendSongEntity entity) {

			holder.singerName.setText(entity.getSinger());
			holder.songName.setText(entity.getMusicName());
			holder.cover.loadUrlWithResource(entity.getSingerIcon(), R.drawable.personalinfo_defaultheadimage_style2);
			// The tag is set on every bind, so a recycled row's order button always refers to the
			// song now shown in it.
			holder.orderText.setTag(entity);
			holder.orderText.setOnClickListener(itemClickListener);
		}
	}

	private class SongItemHolder {
		RoundCornerImageView cover;
		TextView singerName;
		TextView songName;
		TextView orderText;
	}

	/**
	 * Advances and returns the page number, e.g. 1 becomes 2 and 2 is returned.
	 */
	final int nextPageIndex() {
		pageIndex++;
		return pageIndex;
	}

	final void setPageIndex(int index) {
		this.pageIndex = index;
	}

	final int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loading starts only when the footer is attached to this list and the bottom of the last
		// visible child reaches the list's height.
		if (footerView.getParent() == listView && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
			// wants to load more data.
			if (footerView.getStatus() == 0) {
				// Status 0 is the only state that starts a request, and showLoading changes the
				// footer's state before loadPage runs.
				footerView.showLoading();
				loadPage(getPageIndex());
			}
		} else if (footerView.getStatus() == 2 || footerView.getStatus() == 3) {
			// Footer states 2 and 3 are hidden once the list is no longer scrolled to its end.
			footerView.hideAll();
		}

		int top;
		// The first visible position of the current event; the fields keep the one from the previous
		// event.
		final int firstPosition = view.getFirstVisiblePosition();
		View firstView = view.getChildAt(0);
		// With no rows laid out there is no top offset to compare, so the method returns and
		// leaves the stored position unchanged.
		if (firstView != null)
			top = firstView.getTop();
		else
			return;

		// A later first row, or the same row whose top has moved up, counts as one step up; e.g. a
		// previous state of (5, -20) and a current state of (5, -40) adds one to scrollUpCount and
		// clears scrollDownCount.
		if (firstPosition > firstVisiblePosition || (firstPosition == firstVisiblePosition && top < firstVisibleTop)) {
			scrollDownCount = 0;
			scrollUpCount++;
			if (scrollUpCount >= 3) {
				if (firstPosition != 0) {
					// The up counter wraps after three steps except while the first row is still
					// at position 0.
					scrollUpCount = 0;
				}
			}
		}

		// The mirror case: an earlier first row, or the same row moved down, counts toward
		// scrollDownCount, which wraps to 0 after three steps.
		if (firstPosition < firstVisiblePosition || (firstPosition == firstVisiblePosition && top > firstVisibleTop)) {
			scrollUpCount = 0;
			scrollDownCount++;
			if (scrollDownCount >= 3) {
				scrollDownCount = 0;
			}
		}
		// Stored last so the next event compares against this one.
		firstVisiblePosition = firstPosition;
		firstVisibleTop = top;

	}

	// control the thunder box.

	@Override
	public void playNext() {
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			// The status query result goes to RoomCutSongListener, which gets this activity to act
			// on it.
			dispatcher.queryStatus(new RoomCutSongListener(this));
		}
	}

	@Override
	public void resumePlayback() {
		ToastUtils.showShort(this, " 播放");
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			dispatcher.reset();
		}
	}

	@Override
	public void pausePlayback() {
		ToastUtils.showShort(this, " 暂停");
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			dispatcher.reset();
		}
	}

	@Override
	public void tuneChannel() {
		// The tone popup, laid out for the room server.
		TonePopupController menu = new TonePopupController(this, ServiceBridge.ServerType.HTTP_SERVER);
		menu.show(getWindow().getDecorView());
	}

	@Override
	public void switchToOriginal() {
		ToastUtils.showShort(this, " 要求原唱");
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			dispatcher.refresh();
		}
	}

	@Override
	public void switchToAccompany() {
		ToastUtils.showShort(this, " 要求伴唱");
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			dispatcher.refresh();
		}
	}

	@Override
	public void showMore() {
		// Only constructs the popup; nothing here calls a show method on it.
		new MoreMenuPopup(this);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(ThunderBoxRoomAty.class.getSimpleName(), "onConnected");
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(ThunderBoxRoomAty.class.getSimpleName(), "onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(ThunderBoxRoomAty.class.getSimpleName(), "onConnectionFailed");
	}

	@Override
	public void onSessionChanged(int key) {
		STBSession controller = STBSession.getInstance();
		if (controller == null)
			return;

		switch (key) {
		case 7: {
			Log.d(ThunderBoxRoomAty.class.getSimpleName(), "status isPaused = " + controller.isPaused());
			if (controller.isPaused()) {
				// Key 7 reflects the session's paused flag in the fragment's play button state.
				playControlFragment.setPausedState();
			} else {
				playControlFragment.setPlayingState();
			}
			break;
		}
		case 9: {
			Log.d(ThunderBoxRoomAty.class.getSimpleName(), "status isAccompany = " + controller.isShuffle());
			// Key 9 reads the session's shuffle flag: true sets the original-vocal state and false
			// sets the accompaniment state.
			if (controller.isShuffle()) {
				playControlFragment.setOriginalState();
			} else {
				playControlFragment.setAccompanyState();
			}
			break;
		}
		}
	}

	/**
	 * order a song selected by the recommended item.
	 */
	private void orderSong(TDBoxRecommendSongEntity entity) {

		ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
		CallbackAdapter dispatcher = bridge.getCallbackAdapter();
		// Nothing is sent unless the bridge is in state 4 and has a callback adapter.
		if (bridge.getState() != 4 || dispatcher == null) {
			return;
		}
		ServiceBridge.ServerType type = bridge.getServerType();
		switch (type) {
		case HTTP_SERVER: {
			List<DisplayInfo> infos = new ArrayList<DisplayInfo>();
			// The room server takes a batch of DisplayInfo items, so the one song is wrapped in
			// RecommendSongItem and sent as a list of one.
			infos.add(new RecommendSongItem(entity));
			dispatcher.sendBatch(infos, new RoomOrderSongListener(this));
			break;
		}
		case STB_STANDALONE: {
			// The standalone box gets only the song's music number as a text message; other server
			// types send nothing.
			dispatcher.sendMessage(entity.getMusicNo() + "");
			break;
		}
		}

	}

	/**
	 * Colours are ARGB with full alpha, one per header menu icon in the order the images are
	 * filled in initViews.
	 */
	private int[] menuColors = new int[] { 0xFFFFC74F, 0xFF51C5FE, 0xFF34DBAA, 0xFFFF6E6C, 0xFF98D103, 0xFFFF6E6C, 0xFF5D84FE };

	private Drawable createMenuBackground(int index) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(menuColors[index]);
		drawable.setShape(GradientDrawable.OVAL);
		return drawable;
	}
}
