/*
 * Shows the user's favorite songs from the shared MusicCache and lets the user play, share or
 * delete them, one at a time or several at once in an edit mode. onResume either binds the cached
 * list to SongAdapter or shows a spinning loader and starts a background load; a receiver for an
 * update broadcast is registered in onCreate and unregistered in onDestroy. Edit mode lives in
 * editMode and selectedSongs, which the adapter reads when drawing rows and which setSelected,
 * enterEditMode, exitEditMode and DeleteTask keep in step with the title counter and bottom bar.
 * Sharing turns a SongDetail into a SongInfo with resolved image and audio URLs and hands it to a
 * ShareDialog, which also receives activity results.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.global.PlayConfig;
import com.pelmezo.ktvdaren.model.MyFavorateSongItemView;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyFavorateActivity extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View backButton;
	private TextView titleView;
	private ImageButton moreButton;
	ListView listView;
	ListAdapter adapter;

	private View playAllButton;
	private LinearLayout bottomBar;
	LinearLayout loadingLayout;
	private TextView deleteButton;

	private BroadcastReceiver updateReceiver;
	private boolean menuShowing;
	/**
	 * Read by SongAdapter.getView to pick select-mode drawing; volatile so a write made on one
	 * thread is seen by any other thread that reads it.
	 */
	volatile boolean editMode;
	/**
	 * Songs checked in edit mode. Cleared on entering and leaving edit mode, and read by
	 * DeleteTask on a worker thread.
	 */
	List<SongDetail> selectedSongs = new ArrayList<SongDetail>();
	PopupWindow morePopup;
	/**
	 * Key 0 is the delete label and key 1 the share label; showExpandMenu adds them in that order.
	 */
	SparseArray<CharSequence> menuLabels = new SparseArray<CharSequence>();
	/**
	 * Set to true when the playing song is stopped because it is about to be deleted.
	 */
	boolean currentRemoved = false;
	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorates_activity);
		initViews();
		initMenuLabels();
		// The receiver is passed this activity; it must be unregistered in onDestroy or the
		// registration outlives the activity.
		updateReceiver = new MyFavorateBroadcastReceiver(this);
		IntentFilter ift = new IntentFilter();
		ift.addAction("BC_Update_MyFavorateSong");
		registerReceiver(updateReceiver, ift);
	}

	private ShareDialog shareDialog;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so a share flow that went through another activity can finish inside the
        // dialog.
        if(shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initMenuLabels() {
		menuLabels.append(0, "删除收藏");
		menuLabels.append(1, "分享歌曲");
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		MusicCache cache = MusicCache.getInstance();
		List<SongDetail> songs = cache.getPlayList();
		// The cached list is shown only when it exists and the cache is not paused. A paused cache
		// still gets the loader and a reload, even if it holds a list.
		if(songs != null && !cache.isPaused()) {
			loadingLayout.findViewById(R.id.my_favorate_loading_progress).clearAnimation();
			loadingLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			((SongAdapter)adapter).setSongs(songs);
			((SongAdapter)adapter).notifyDataSetChanged();
		}else {
			loadingLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			// Rotates about the view's centre (0.5 of its own size on each axis), one turn per
			// 1200 ms, forever, at constant speed because of the linear interpolator.
			RotateAnimation rot = new RotateAnimation(0.0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
										RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rot.setDuration(1200L);
			rot.setInterpolator(new LinearInterpolator());
			rot.setRepeatCount(Animation.INFINITE);
			rot.setStartOffset(0L);
			loadingLayout.findViewById(R.id.my_favorate_loading_progress).startAnimation(rot);
			loadFavorites();
		}
		// Runs on both branches, whether or not a load was just started.
		MusicCache.getInstance().refreshIfExpired(this);
	}
	
	final void loadFavorites() {
		// Each call starts a new thread, so every onResume that takes the loader path starts
		// another load.
		new Thread(new MyFavorateLoadRunnable(this)).start();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		if(shareDialog != null)
			shareDialog.dismiss();
		super.onDestroy();
		// Nulling the field after unregistering means a second pass skips the unregister call.
		if(updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	private void initViews() {
		playAllButton = findViewById(R.id.my_favorate_bttn_playall);
		playAllButton.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.my_favorate_loading);
		listView = (ListView) findViewById(R.id.my_favorate_listview);
		backButton = findViewById(R.id.topbar_btn_back);
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		titleView.setText("我的收藏");
		moreButton = (ImageButton) findViewById(R.id.topbar_btn_right1);
		moreButton.setImageResource(R.drawable.more_dots);
		bottomBar = (LinearLayout) findViewById(R.id.my_favorate_bottombar);
		deleteButton = (TextView)bottomBar.findViewById(R.id.my_favorate_bottom_delete);
		// The adapter starts with no list, so it reports zero rows until onResume gives it songs.
		adapter = new SongAdapter(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Removes the song from MusicCache by track number and audio file name. The adapter keeps its
	 * current list reference, and the notify only redraws it.
	 */
	void deleteItem(Integer position) {
		Object o = adapter.getItem(position);
		if(o != null && o instanceof SongDetail) {
			SongDetail songDetail = ((SongDetail) o);
			MusicCache.getInstance().removeSong(this, songDetail.getTrackNo(), songDetail.getAudioFileName());
			((SongAdapter)adapter).notifyDataSetChanged();
		}
	}
	
	/**
	 * Denominator of the "selected/total" title. Read from MusicCache when edit mode starts and
	 * not refreshed while it lasts.
	 */
	private int totalCount = 0;

	/**
	 * The first argument is a view id; only the row's expand button opens the menu, and only while
	 * menuShowing is false.
	 */
	public void showExpandMenu(int view, int position) {
		switch(view) {
		case R.id.my_favorate_item_expand:
			if(!menuShowing) {
				List<CharSequence> items = new ArrayList<CharSequence>();
				items.add(menuLabels.get(0));
				items.add(menuLabels.get(1));
				// The listener gets the same label list and row position, so it can match the
				// tapped label to an action on that row.
				ItemMenuDialog.ItemMenuBuilder builder = new ItemMenuDialog.ItemMenuBuilder(this, new SongOptionListener(this, items, position));
				ItemMenuDialog menu = builder.setItems(items).build();
				menu.showMenu();
			}
			break;
		default:
			break;
		}
	}

	void showDeleteConfirm(int position) {
		Mp3StreamPlayer sp = AppCleanup.getPlayer();
		// Stops playback only when the player holds this row's song id and is actually playing;
		// currentRemoved records that it was stopped.
		if(sp != null && sp.getSongId() == ((SongAdapter)adapter).getSong(position).getSongId() && !sp.isStoppedOrPaused()) {
			sp.stop();
			currentRemoved = true;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.my_favorate_delete_popup, null);
		// Full width, pinned to the bottom; the popup slides up when shown and down when closed.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		final AnimatedPopup popup = new ConfirmCancelDialog(this, this, dialogLayout, lp, R.anim.trans_up_in, R.anim.trans_down_out);
		Button deleteBttn = (Button) dialogLayout.findViewById(R.id.my_favorate_bttn_delete);
		Button cancelBttn = (Button) dialogLayout.findViewById(R.id.my_favorate_bttn_cancel);
		// Both buttons carry the row position so the shared listener can tell which row to act on.
		deleteBttn.setTag(position);
		cancelBttn.setTag(position);
		View.OnClickListener listener = new DeleteOrCancelClickListener(this, popup);
		cancelBttn.setOnClickListener(listener);
		deleteBttn.setOnClickListener(listener);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	void shareItem(int position) {
		SongDetail song = (SongDetail) adapter.getItem(position);
        // A privacy state of -4 blocks sharing and shows a toast instead.
        if(song.getPrivacyState() == -4) { // Privacy
            ToastUtils.showShort(this, "很抱歉，由于对方设置隐私，无法分享");
        } else
		    shareSong(song);
	}

	private void shareSong(SongDetail shareSong) {
		if(shareSong != null) {
			String songName = shareSong.getSongName(); // 歌名
			int songId = shareSong.getSongId();// 歌曲id
			String thumb = shareSong.getPhotoName(); // 歌曲图片
			String thumbUrl = shareSong.getPhotoBaseUrl();
			String userName = shareSong.getUserName();// 用户名
			int uid = shareSong.getUserId(); // 用户id
			String avaThumb = shareSong.getUserAvatar(); // 用户头像

            if (!CacheImageUtil.isBlankString(thumbUrl)) {
                if (thumb == null || thumb.equals("")) {
                    thumb = "";
                } else {
                    thumb = thumbUrl + "/" + URLEncoder.encode(thumb);
                }
            } else if (!CacheImageUtil.isBlankString(thumb)) {
                thumb = "http://www.songshare.example/userdata/" + uid + "/photo/" + URLEncoder.encode(thumb);
            } else {
                thumb = "";
            }

			// Null name, user name, avatar and city URL become ""; city name is copied as is. The
			// checked flag is true only when getChecked() returns 1.
			SongInfo song = new SongInfo();
			song.setSongId(songId);
			song.setSongName(songName == null ? "" : songName);
			song.setSongThumb(thumb);
			song.setSongUrl(buildAudioUrl(uid, shareSong));
			song.setSongDuration((int) shareSong.getSongDuration());
			song.setSongStatus((int) shareSong.getSongStatus());
			song.setSongLevel(shareSong.getSongLevel());
			song.setSongFlag(shareSong.getSongFlag());
			song.setUserId(uid);
			song.setUserName(userName == null ? "" : userName);
			song.setUserAvatar(avaThumb != null ? avaThumb : "");
			song.setChecked(shareSong.getChecked() == 1);
			song.setCityId(shareSong.getCityId());
			song.setCityName(shareSong.getCityName());
			song.setCityUrl(shareSong.getCityUrl() != null ? shareSong.getCityUrl() : "");

            // Only one share dialog is kept, so onActivityResult always forwards to the newest
            // one.
            if(shareDialog != null)
                shareDialog.dismiss();
            ShareDialog.ShareBuilder builder = new ShareDialog.ShareBuilder(this, new ShareResultCallback(this));
			shareDialog = builder.setShareContent(song).build();
			shareDialog.show();
		}
	}

	/**
	 * Linear scan by song id. getView calls it for every row it draws, so each row costs one pass
	 * over the selection.
	 */
	private boolean containsSong(final int id) {
		for(int i=0,j=selectedSongs.size(); i < j; i++) {
			if(selectedSongs.get(i).getSongId() == id) return true;
		}
		return false;
	}

	/**
	 * A null or blank (after trim) base URL falls back to a fixed per-user audio path; otherwise
	 * the result is base + "/" + file name, with the file name not encoded.
	 */
	private String buildAudioUrl(int userId, SongDetail song) {
		String audioUrl = "";
		if(song == null || song.getAudioBaseUrl() == null || song.getAudioBaseUrl().trim().equals("")) {
			audioUrl = "http://www.songshare.example/userdata/" + userId + "/audio/" + song.getAudioFileName();
		}else {
			audioUrl = song.getAudioBaseUrl() + "/" + song.getAudioFileName();
		}
		return audioUrl;
	}

	private void addSelected(SongDetail detail) {
		// Appends with no check for an existing entry.
		selectedSongs.add(detail);
	}

	private void removeSelected(SongDetail detail) {
		// Removes the first entry equal to detail.
		selectedSongs.remove(detail);
	}

	/**
	 * The title and bottom bar change only in edit mode. Example: 2 checked of 10 shows "2/10"
	 * with the bar visible; 0 checked hides the bar.
	 */
	public void setSelected(int position, boolean checked) {
		Object obj = adapter.getItem(position);
		if(obj != null && obj instanceof SongDetail) {
			if(checked) addSelected((SongDetail) obj);
			else removeSelected((SongDetail) obj);
			int size = selectedSongs.size();
			if(editMode) {
				titleView.setText(size + "/" + totalCount);
				if(size >  0) bottomBar.setVisibility(View.VISIBLE);
				else bottomBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only outside edit mode does it close the screen.
		if(editMode) {
			exitEditMode();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_favorate_bttn_playall:
			// Ignored in edit mode or when the list is empty. Saves play mode 1 and passes the
			// first song's id under "position", unlike onItemClick, which passes a track number
			// under "songId".
			if(!editMode && adapter.getCount() > 0) {
				Intent intent = new Intent(this, MyFavoratePlaySongActivity.class);
				PlayConfig.saveInt(this, "mode_my_favorate", 1);
				intent.putExtra("position", ((SongAdapter)adapter).getSong(0).getSongId());
				startActivity(intent);
			}
			break;
		case R.id.my_favorate_bottom_delete: {
			    Mp3StreamPlayer player = AppCleanup.getPlayer();
				// Stops the player whenever its song is among the selected ones, whether it is
				// playing or not.
				if(player != null && containsSong(player.getSongId())) {
					player.stop();
					currentRemoved = true;
				}
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.my_favorate_delete_popup, null);
				TextView textView = (TextView)dialogLayout.findViewById(R.id.my_favorate_delete_text);
				textView.setText("您确定要从收藏中删除这些歌曲吗？");
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				final AnimatedPopup popup = new AnimatedPopup(this, dialogLayout, lp, R.anim.trans_up_in, R.anim.trans_down_out);
				Button deleteBttn = (Button) dialogLayout.findViewById(R.id.my_favorate_bttn_delete);
				Button cancelBttn = (Button) dialogLayout.findViewById(R.id.my_favorate_bttn_cancel);
				View.OnClickListener listener = new ConfirmDialogClickListener(this, popup);
				cancelBttn.setOnClickListener(listener);
				deleteBttn.setOnClickListener(listener);
				popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			}
		case R.id.topbar_btn_back:
			if(editMode) {
				exitEditMode();
			}else {
				finish();
			}
			break;
		case R.id.topbar_btn_right1: {
				// Any open menu is dismissed before a new one is built, so at most one stays on
				// screen.
				if(morePopup != null && morePopup.isShowing()) {
					morePopup.dismiss();
					morePopup = null;
				}
				LayoutInflater inflater = LayoutInflater.from(this);
				View contentView = inflater.inflate(R.layout.my_favorate_more_popupwindow, null);
				morePopup = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
				// PopupWindow needs a background drawable to react to outside touches and the back
				// key. Focus is set after showing, and update() applies it.
				morePopup.setBackgroundDrawable(new BitmapDrawable());
				View multiDelete = contentView.findViewById(R.id.my_favorate_pw_bttn_multidelete);
				View playRandom = contentView.findViewById(R.id.my_favorate_pw_bttn_playrandom);
				View bg = contentView.findViewById(R.id.my_favorate_pw_bg);
				View.OnClickListener moreClickListener = new PopupMenuClickListener(this);
				multiDelete.setOnClickListener(moreClickListener);
				playRandom.setOnClickListener(moreClickListener);
				bg.setOnClickListener(moreClickListener);
				morePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				morePopup.setFocusable(true);
				morePopup.update();
				break;
			}
		default:
			break;
		}
	}
	
	final void enterEditMode() {
		// The title starts as "0/total" because the selection was just cleared.
		totalCount = MusicCache.getInstance().getSongCount(this);
		selectedSongs.clear();
		titleView.setText(selectedSongs.size() + "/" + totalCount);
		moreButton.setVisibility(View.INVISIBLE);
		// editMode is set before the notify so the redraw shows the select controls.
		editMode = true;
		((SongAdapter)adapter).notifyDataSetChanged();
	}
	
	final void exitEditMode() {
		selectedSongs.clear();
		titleView.setText("我的收藏");
		moreButton.setVisibility(View.VISIBLE);
		editMode = false;
		((SongAdapter)adapter).notifyDataSetChanged();
		bottomBar.setVisibility(View.GONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!editMode) {
			Intent intent = new Intent(this, MyFavoratePlaySongActivity.class);
			// Subtracting the header count turns the list position into an adapter index; taps
			// outside 0..count-1, such as on headers, are ignored.
			position = position - listView.getHeaderViewsCount();
			if(position >= 0 && position < adapter.getCount()) {
				intent.putExtra("songId", ((SongAdapter)adapter).getSong(position).getTrackNo());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Shows a loading dialog, removes selectedSongs through MusicCache on a worker thread, then
	 * dismisses the dialog and leaves edit mode on the main thread.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Void> {

		LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialog.create(MyFavorateActivity.this);
			progressDialog.setMessage("正在删除...");
			progressDialog.show();
		}
		
		protected Void deleteSelected(Void... input) {
			MusicCache.getInstance().removeSongs(MyFavorateActivity.this, selectedSongs);
			return null;
		}
		
		protected void onDeleted(Void result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			exitEditMode();
		}
		
		@TargetApi(11)
		public void begin() {
			try {
				// From API 11 the task runs on the shared thread pool; before that execute() is
				// used. Any exception from starting the task, such as starting the same instance
				// twice, is only printed.
				if(Build.VERSION.SDK_INT >= 11) {
					executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
				}else {
					execute(new Void[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteSelected(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onDeleted(result);
		}
	}
	
	/**
	 * Holds the list it is given as is; getCount treats a null list as empty.
	 */
	class SongAdapter extends BaseAdapter {
		
		List<SongDetail> songs;

		public SongAdapter(List<SongDetail> songs) {
			this.songs = songs;
		}

		public void setSongs(List<SongDetail> songs) {
			this.songs = songs;
		}

		@Override
		public int getCount() {
			return songs == null ? 0 : songs.size();
		}

		public SongDetail getSong(int position) {
			return songs == null ? null : songs.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getSong(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFavorateSongItemView view = null;
			if(convertView == null) {
				// Inflated against the parent without attaching it; a recycled convertView is cast
				// back, which requires the row layout's root to be a MyFavorateSongItemView.
				view = (MyFavorateSongItemView) LayoutInflater.from(MyFavorateActivity.this).inflate(R.layout.my_favorate_list_item, parent, false);
			}else {
				view = (MyFavorateSongItemView) convertView;
			}
			SongDetail song = getSong(position);
			view.bind(song, position);
			// Select mode comes from editMode, and the checked state from whether this song's id
			// is in selectedSongs.
			view.setSelectMode(editMode, containsSong(song.getSongId()));
			return view;
		}
		
	}

}
