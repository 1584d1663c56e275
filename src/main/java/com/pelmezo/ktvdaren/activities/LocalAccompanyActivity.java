/*
 * Shows a list of locally imported accompaniment tracks and starts a recording session when one is
 * tapped. Setup in initViews reads optional banner and remark extras from the launching intent,
 * builds the list with an optional header, and fills the adapter from AudioDatabase. Long-pressing
 * an item opens a bottom popup for deleting it or choosing lyrics. The pendingReturn flag links
 * the click handlers that start other activities with onPause, onResume and the window-selection
 * callbacks, so MobclickAgent pause and resume calls stay paired. onScroll counts scroll direction
 * and reports show or hide requests to the parent group through the onStack* methods.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.LocalAccompanyAdapter;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.LocalAccompanyItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class LocalAccompanyActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final String TAG = LocalAccompanyActivity.class.getSimpleName();

	private PullToRefreshListView listView;
	private BaseImageView bannerImageView;

	private ImageSource bannerRequest;
	private String remarkUrl;

	private int headerHeight, footerHeight;
	/**
	 * Shared with the popup and receiver helpers, which are built with a reference to this
	 * activity.
	 */
	LocalAccompanyAdapter adapter;

	private BroadcastReceiver refreshReceiver;
	/**
	 * Adapter-relative index of the long-pressed item, with header rows already subtracted;
	 * showBottomMenu reads it.
	 */
	int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_accompany_activity);

		initViews();

		// Registered here and unregistered in onDestroy; the filter admits only the two
		// import-broadcast actions below.
		refreshReceiver = new LocalAccompanyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocalAccompanyExploreActivity.ACTION_NEW_IMPORTED);
		filter.addAction(LocalAccompanyScanResultActivity.ACTION_NEW_IMPORTED);
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Set to true just before this activity starts another one. onPause reports the pause only
	 * while it is set, and onResume reports the resume and clears it, so each hand-off produces
	 * exactly one pause/resume pair.
	 */
	boolean pendingReturn = false;

	@Override
	protected void onResume() {
		super.onResume();

		if (pendingReturn) {
			Log.d("MobclickAgent", "LocalAccompanyActivity::onResume");
			MobclickAgent.onResume(this);
			pendingReturn = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (pendingReturn) {
			Log.d("MobclickAgent", "本地伴奏onPause");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();

		// When a hand-off is pending, the resume is reported by onResume instead, which avoids a
		// second onResume call.
		if (!pendingReturn) {
			Log.d("MobclickAgent", "LocalAccompanyActivity::onWindowsSelected");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();

		Log.d("MobclickAgent", "LocalAccompanyActivity::onWindowsLostSelected");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the field after unregistering keeps a repeated call from unregistering the same
		// receiver twice.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	private void initViews() {
		Intent intent = getIntent();

		int showStyle = intent.getIntExtra("show_style", 0);
		// Only show_style 1 enables the banner and remark header. Any other value, including a
		// missing extra that reads as 0, leaves the list without a header.
		boolean withConfig = (showStyle == 1);
		int bannerWidth = 0;
		int bannerHeight = 0;
		boolean hasBannerUrl = false;
		String remark = null;
		boolean hasRemark = false;
		if (withConfig) {
			String imgUrl = intent.getStringExtra("img_url");
			hasBannerUrl = !MiscUtils.isEmptyString(imgUrl, true);
			if (hasBannerUrl) {
				bannerRequest = ImageSource.parse(imgUrl);

				bannerWidth = intent.getIntExtra("banner_width", 0);
				bannerHeight = intent.getIntExtra("banner_height", 0);
				// If either dimension is missing, both fall back to a 720x347 ratio. This also
				// keeps the division at the banner layout step from dividing by zero.
				if (bannerHeight == 0 || bannerWidth == 0) {
					bannerWidth = 720;
					bannerHeight = 347;
				}
			}

			remark = intent.getStringExtra("remark");
			hasRemark = !MiscUtils.isEmptyString(remark, true);

			remarkUrl = intent.getStringExtra("remark_url");
		}
		headerHeight = ScreenUtil2.getTopBarFullHeight(this);
		footerHeight = ScreenUtil2.getBottomBarHeight(this);

		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		TextView actionBtn = (TextView) findViewById(R.id.topbar_txtbtn_right);
		actionBtn.setText("导入");
		actionBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.topbar_txt_title)).setText("本地伴奏");

		listView = (PullToRefreshListView) findViewById(R.id.local_accompany_listview);
		// Two divider heights are subtracted from the top-bar height before it is passed as the
		// list's top head height.
		listView.setTopHeadHeight(headerHeight - listView.getDividerHeight() * 2);
		listView.setBottomFooterHeight(footerHeight);
		listView.setHeaderDividersEnabled(false);
		
		if (withConfig) {
			View view = LayoutInflater.from(this).inflate(R.layout.accompany_list_banner, null);

			if (hasBannerUrl) {
				bannerImageView = (BaseImageView) view.findViewById(R.id.accompany_list_banner_img);
				// Scales the banner to full screen width while keeping its aspect ratio.
				// Multiplying before dividing keeps integer precision: with 720x347 on a
				// 1080-pixel-wide screen, 347*1080/720 = 520 pixels high.
				bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight * ScreenUtil2.getScreenWidth(this) / bannerWidth));

				// The banner becomes clickable only when a remark URL was supplied. onClick checks
				// the URL again before opening it.
				if (!MiscUtils.isEmptyString(remarkUrl, false)) bannerImageView.setOnClickListener(this);

				loadBannerImage();
			} else {
				view.findViewById(R.id.accompany_list_banner_img).setVisibility(View.GONE);
			}

			TextView remarkText = (TextView) view.findViewById(R.id.accompany_list_banner_text);
			if (hasRemark) remarkText.setText(remark);
			else remarkText.setVisibility(View.GONE);
			listView.addHeaderView(view);
		}
		listView.setEmptyView(findViewById(R.id.local_accompany_empty));

		adapter = new LocalAccompanyAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View) listView.getParent()).setPadding(0, 0, 0, 0);

		// The list is filled once, while the activity is being created.
		List<SongInfo> accompanies = AudioDatabase.getInstance().loadAudios(this, true);
		adapter.setItems(accompanies);
	}

	@Override
	public void onClick(View v) {
		// The reference comparison runs first because the banner has no case in the id switch.
		// When no banner was created the field is null and never matches. The return keeps a
		// banner click from reaching the switch.
		if (v == bannerImageView) {
			if (!MiscUtils.isEmptyString(remarkUrl, true)) {
				Intent intent = new Intent();
				intent.putExtra("webview_title", "详情");
				intent.putExtra("webview_info_url", remarkUrl);
				intent.setClass(this, WebviewInfoActivity.class);
				// Set before startActivity so that the onPause which follows sees it.
				pendingReturn = true;
				startActivity(intent);
			}
			return;
		}
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.topbar_txtbtn_right:
			LocalScanner.setPairMode(0);

			Intent intent = new Intent(LocalAccompanyActivity.this, LocalAccompanyExploreActivity.class);

			pendingReturn = true;
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void loadBannerImage() {
		bannerImageView.loadImageWithResource(bannerRequest, R.drawable.banner_view_default);
	}

	@Override
	protected void onStackPush(int nextAid) {
		// Each onStack* method ignores ids other than this activity's own and skips the call when
		// there is no parent group.
		if (nextAid != getActivityId()) return;
		if(getParentGroup()!=null)
			getParentGroup().onWindowCreated(nextAid);

	}

	@Override
	protected void onStackPop(int currentAid) {
		if (currentAid != getActivityId()) return;
		if(getParentGroup()!=null)
			getParentGroup().onWindowDestroyed(currentAid);
	}

	@Override
	protected void onStackClear(int currentAid) {
		// The log runs before the id check, so it is written even for calls that are then ignored.
		Log.d(TAG, "setMenubarAppearDirectly Called");
		if (currentAid != getActivityId()) return;
		if(getParentGroup()!=null)
			getParentGroup().onWindowPaused(currentAid);
	}

	private int lastFirstVisible, lastTopOffset, scrollDownCount, scrollUpCount;

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		View firstVisibleChild = view.getChildAt(0);
		int firstVisible = view.getFirstVisiblePosition();

		if (firstVisibleChild != null) {

			int topOffset = firstVisibleChild.getTop();

			// react only after three consecutive scroll events in the same direction
			if (firstVisible > lastFirstVisible || (firstVisible == lastFirstVisible && topOffset < lastTopOffset)) {
				scrollUpCount = 0;

				scrollDownCount++;
				// Three down events are needed, and the first row must no longer be at position 0.
				// For example, events at positions 2, 3 and 4 call onStackPush(79) on the third
				// one and then reset the count.
				if (scrollDownCount >= 3 && firstVisible > 0) {
					onStackPush(79);
					scrollDownCount = 0;
				}
			}

			if (firstVisible < lastFirstVisible || (firstVisible == lastFirstVisible && topOffset > lastTopOffset)) {
				scrollDownCount = 0;

				scrollUpCount++;
				// Upward scrolling needs only three consecutive events and has no position
				// condition.
				if (scrollUpCount >= 3) {
					onStackPop(79);
					scrollUpCount = 0;
				}

			}

			// These values are updated only when a child view exists, so an empty list leaves the
			// previous baseline in place.
			lastFirstVisible = firstVisible;
			lastTopOffset = topOffset;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows occupy the first list positions, so taps on them are ignored. For other rows
		// the header count is subtracted, so with one banner header, list position 3 becomes
		// adapter index 2.
		if (position >= listView.getHeaderViewsCount()) {
			position -= listView.getHeaderViewsCount();
			if (view instanceof LocalAccompanyItemView) {
				selectedPosition = position;
				showBottomMenu();
			}
		}
		// Returning true in every case marks the long press as handled, including on header rows.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= listView.getHeaderViewsCount()) {
			position -= listView.getHeaderViewsCount();
			if (view instanceof LocalAccompanyItemView) {
				// Storage is checked first, then the account, and only then is the item fetched
				// and the recording started.
				if (StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB") < 50.0) {
					ToastUtils.showShort(this, getString(R.string.record_storage_warning));
					return;
				}

				String username = AccountManager.getInstance().getCurrentUsername(this);
				if (MiscUtils.isEmptyString(username, false)) {
					ToastUtils.showShort(this, "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置");
					return;
				}
				SongInfo info = adapter.getItemAt(position);
				startImportedRecording(info, username);
			}
		}
	}

	private void showBottomMenu() {
		SongInfo info = adapter.getItemAt(selectedPosition);
		// An index that no longer maps to an item closes nothing and simply shows no menu.
		if (info == null) {
			return;
		}

		boolean hasLyricFile = !MiscUtils.isEmptyString(info.getLyricPath(), false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_menu_local_accompany, null);
		AnimatedPopup popup = new LocalAccompanyPopup(LocalAccompanyActivity.this, LocalAccompanyActivity.this, layoutView, params, R.anim.trans_up_in, R.anim.trans_down_out);

		TextView delete = (TextView) layoutView.findViewById(R.id.local_accompany_bottom_delete);
		TextView chooseLyric = (TextView) layoutView.findViewById(R.id.local_accompany_bottom_choose_lyric);

		if (hasLyricFile) {
			Drawable update = getResources().getDrawable(R.drawable.local_accompany_bottom_bttn_update_lyric);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to the
			// intrinsic size first; without this the icon would have zero size.
			update.setBounds(0, 0, update.getIntrinsicWidth(), update.getIntrinsicHeight());
			chooseLyric.setCompoundDrawables(null, update, null, null);
			chooseLyric.setText("更新歌词");
		} else {
			Drawable choose = getResources().getDrawable(R.drawable.local_accompany_bottom_bttn_choose_lyric);
			choose.setBounds(0, 0, choose.getIntrinsicWidth(), choose.getIntrinsicHeight());
			chooseLyric.setCompoundDrawables(null, choose, null, null);
			chooseLyric.setText("添加歌词");
		}

		// Both menu buttons share one listener, which tells them apart inside
		// LocalAccompanyPopupListener.
		LocalAccompanyPopupListener listener = new LocalAccompanyPopupListener(this, popup);
		delete.setOnClickListener(listener);
		chooseLyric.setOnClickListener(listener);

		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void startImportedRecording(SongInfo info, String username) {
		if (info != null) {
			String accompanyPath = info.getFilePath();
			String lyricPath = info.getLyricPath();
			// A blank path, a missing accompaniment file and a missing current user each stop with
			// a toast before any cleanup or recording state is touched.
			if (MiscUtils.isEmptyString(accompanyPath, true)) {
				ToastUtils.showShort(LocalAccompanyActivity.this, "无效的伴奏路径，请尝试重新导入");
			} else {
				File accompany = new File(accompanyPath);
				if (!accompany.exists()) {
					ToastUtils.showShort(LocalAccompanyActivity.this, "未找到伴奏，请尝试重新导入");
				} else {
					UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
					if (user == null) {
						ToastUtils.showShort(this, "当前没有账户信息，请登录后重试");
						return;
					}

					int userId = user.getUserid();
					String userName = user.getUsername();
					String userNick = user.getUsernick();
					String userHead = user.getUserhead();

					// The app cleanup and the stop of any current recording happen only after
					// every check has passed, just before the recording intent is built.
					AppCleanup.release();

					RecordingsManager.getInstance().stopRecording(false);

					RecordingAty.LyricType lyricType = RecordingAty.LyricType.NO_LYRIC;
					File lyricFile = null;
					// LRC is chosen only when the lyric path is non-blank and the file exists on
					// disk. Otherwise the file stays null and the type stays NO_LYRIC, so the
					// builder never gets a stale lyric reference.
					if (!MiscUtils.isEmptyString(lyricPath, true)) {
						lyricFile = new File(lyricPath);
						if (lyricFile.exists()) lyricType = RecordingAty.LyricType.LRC;
						else lyricFile = null;
					}

					RecordingAty.RecordingIntentBuilder builder = new RecordingAty.RecordingIntentBuilder(LocalAccompanyActivity.this);
					// The accompaniment file and the resolved lyric file are passed together with
					// their lyric type. The other withAccompany arguments are passed as 0 or null
					// here.
					builder.withUser(userId, userName, userNick, userHead).withRecordingInfo(RecordingAty.RecordingType.IMPORTED_ACCOMPANY, info.getTitle(), "").withAccompany(0, null, 0, accompany, lyricFile, lyricType, null, null);
					pendingReturn = true;
					startActivity(builder.build());
				}
			}
		}
	}

}
