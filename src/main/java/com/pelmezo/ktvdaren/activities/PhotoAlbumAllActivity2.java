/*
 * Shows a user's albums and photos as a paged grid of three cells per row, and lets the user
 * select cells to move, delete, set as theme or avatar, export, or use as a live room theme.
 * initAlbum reads the launch extras, picks a bottom bar from getListMode, creates the adapter,
 * registers the update receiver and queues a reload. loadPage builds a PhotoService request from
 * hierarchy and the paging cursors, and AlbumListResponseHandler receives the reply. Taps and long
 * presses change selectedPhotoList through addSelection and removeSelection, and each change
 * recomputes the bottom buttons. Album operations go out through executeRequest with a numeric
 * type, and handleOperationResult maps that type and the server code to a dismiss code for the
 * progress popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyAlbumAty;
import com.pelmezo.ktvdaren.activities.family.FamilyPermissionChecker;
import com.pelmezo.ktvdaren.activities.family.FamilyRole;
import com.pelmezo.ktvdaren.activities.live.LiveRoomManageAty;
import com.pelmezo.ktvdaren.model.EdgeTask;
import com.pelmezo.ktvdaren.model.PhotoAlbumListItemView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.AlbumCache;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdarenlib.XMLHandler.AlbumListHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserPhotoAlbumHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserPictureHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.Marker;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpRequester;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 显示全部相册列表，同时也具有从相册选择图片的功能
 * 
 * */
public class PhotoAlbumAllActivity2 extends BasicPhotoActivity {
	/** 0 for the album list, 1 inside one album (the "hierarchy" extra). */
	protected int hierarchy;
	/** 1 while a back press waits for the running album operation to finish. */
	int backPending;
	/** Header rows of the grid, from the album list reply. */
	int headerCount;
	/** 1 while items are being picked for a move or a delete, else 0. */
	protected int selectionMode;
	/**
	 * Set by showThemeOptionsBar, showForwardBar or showRoomThemeBar, so in read-only mode (and in
	 * mode 0) they stay null; onDestroy and setBottomButtonsVisible null-check them.
	 */
	protected TextView settingButton;
	protected TextView moveButton;
	protected TextView deleteButton;
	protected TextView addAlbumButton;

	/**
	 * Lazily created by showLoading; it is separate from the inherited loadingDialog popup that
	 * album operations use.
	 */
	private LoadingDialog progressDialog;

	/**
	 * 在finish时会设置下一个界面
	 */
	private Intent targetIntent;

	/**
	 * Read from the "groupIDEncrypted" extra and passed on unchanged by openAlbum and
	 * openPhotoPage.
	 */
	String groupIdEncrypted;

	protected FamilyRole familyRole;

	/**
	 * Set by onScroll from the scroll direction and read by onScrollStateChanged when a fling
	 * starts; volatile because the two callbacks share it.
	 */
	volatile boolean topBarHidden;
	/**
	 * Last state reported to onScrollStateChanged; onScroll skips onStackPush/onStackPop while it
	 * equals SCROLL_STATE_FLING.
	 */
	volatile int scrollState;

	/**
	 * Flat list of every loaded holder, in grid order: cell n sits in row n / 3, column n % 3. The
	 * adapter creates it lazily and appends each page to it.
	 */
	private ArrayList<AlbumHolder> albumItems;

	/**
	 * Handle of the page request in flight; loadPage cancels it before sending the next one, so at
	 * most one page reply is pending.
	 */
	private ServiceRequest.RequestHandle currentRequest;

	/**
	 * Created in initAlbum; loadPage, refreshPhotoList and openPhotoPage use it without a null
	 * check, so they must not run before initAlbum.
	 */
	protected AlbumGridAdapter adapter = null;
	private long lastRefreshTime = 0;
	private final long refreshIntervalMs = 2 * 60 * 1000;

	/**
	 * 这个变量标识当前状态是否是有bottomBar
	 */
	protected boolean bottomBarHidden = true;
	/**
	 * 是否显示相册，然后选择拍照
	 */
	protected boolean showCloudAlbum = true;
	/**
	 * 用户权限，=1为正常用户
	 */
	protected int woStatus = 1;

	/**
	 * Comes from the "phototype" extra. In switch requests 0 means theme and 1 means avatar;
	 * getListMode turns 3 into mode 2 and 4 (with woStatus 1) into mode 4.
	 */
	private int photoType = 0;

	// 正在刷新相册视图
	boolean cacheAfterLoadMore = false;

	/**
	 * Created and registered in initAlbum, unregistered in onDestroy.
	 */
	protected AlbumUpdateReceiver albumUpdateReceiver = null;

	// 图片列表分页
	private int pageIndex = 1;

	int loadedCount = 0;

	private String pendingAction = null;

	protected FamilyPermissionChecker familyHelper = null;

	/**
	 * First visible row and its top offset as seen by the previous onScroll; comparing against
	 * them gives the scroll direction.
	 */
	int firstVisibleItem = 0;
	int firstVisibleTop = 0;

	/**
	 * Edge flag so loadPage fires once when the list reaches the bottom, not on every onScroll
	 * call while it stays there.
	 */
	boolean atListBottom = false;

	/**
	 * Backing fields for the adapter's getters and setters. selectedAlbumIndex is the denominator
	 * of the "n/m" selection title; selectedPhotoIndex is compared with AlbumCache.size() and sent
	 * as "photocount".
	 */
	private int selectedAlbumIndex = 0;
	int selectedPhotoIndex = 0;

	final int topLevelType = 0;
	final int secondLevelType = 1;

	/**
	 * Paging cursors for the top-level list: loadPage zeroes them for the first page, sets them
	 * from the loaded items for the next page, and buildAlbumListParams sends them.
	 */
	private int albumRowStart = 0;
	private int photoRowStart = 0;

	/**
	 * Cell index (row * 3 + column) that was last tapped in selection mode, plus a size marker;
	 * together they let a second tap on the only selected cell leave selection mode.
	 */
	int lastSelectedPosition = -1;
	private int lastSelectedIndex = 0;

	/**
	 * Posted to the handler by refreshAlbumList and refreshPhotoList.
	 */
	private Runnable refreshAlbumsTask;

	private Runnable refreshPhotosTask;

	/**
	 * Both runnables are created once, so that removeCallbacks in refreshAlbumList and
	 * refreshPhotoList can find an earlier post of the same instance and drop it.
	 */
	public PhotoAlbumAllActivity2() {
		refreshAlbumsTask = new ReloadAlbumsRunnable(this);
		refreshPhotosTask = new EnableLoadMoreRunnable(this);
	}

	protected void setPhotoType(int type) {
		this.photoType = type;
	}

	protected int getPhotoType() {
		return photoType;
	}

	/**
	 * Adds to loadedCount; nothing in this class reads the total.
	 */
	final void addLoadedCount(int offset) {
		loadedCount += offset;
	}

	protected void incrementPageIndex() {
		pageIndex++;
	}

	protected int getPageIndex() {
		return this.pageIndex;
	}

	/**
	 * Sets the page counter back to 1; loadPage calls this whenever it loads the first top-level
	 * page.
	 */
	protected void resetPageIndex() {
		this.pageIndex = 1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When focus comes back while the menu is open, the container's top tolerance is applied
		// again.
		if (hasFocus) {
			if (isMenuOpen()) {
				container.setTopTolerance(topTolerance);
			}
		}
	}

	/**
	 * When a fling starts with the menu closed, the list is shifted to match the top bar. Example:
	 * topTolerance 100, top bar shown, list top 40: the list moves down by 60, to 100. With the
	 * bar hidden and the list top above 0, the list moves up by the full topTolerance.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			boolean menuOpen = isMenuOpen();
			if (!menuOpen && listView.getTop() < topTolerance
					&& topBarHidden == false) {
				int offset = topTolerance - listView.getTop();
				listView.offsetTopAndBottom(offset);
			} else if (!menuOpen && listView.getTop() > 0
					&& topBarHidden == true) {
				listView.offsetTopAndBottom(-topTolerance);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstItem,
			int visibleItemCount, int totalItemCount) {
		// The list counts as at its bottom when the footer is attached to it and the last child's
		// bottom reaches the list's height.
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView
						.getHeight()) {
			// A load is started only on the first call at the bottom and only while the footer
			// status is 0; statuses 2 and 3 are cleared once the list leaves the bottom.
			if (atListBottom == false && footerView.getStatus() == 0) {
				footerView.showLoading();
				loadPage(null, 1);
			}
			atListBottom = true;
		} else {
			if (footerView.getStatus() == 2 || footerView.getStatus() == 3)
				footerView.hideAll();

			atListBottom = false;
		}

		// Direction test: a larger first visible position, or the same row with a smaller top
		// offset, means the content moved up and the top bar hides. Example: row 2 at top -10
		// before and at -30 now, so topBarHidden becomes true.
		int invisibleTop = view.getFirstVisiblePosition();
		int visibleOffset;
		View topView = view.getChildAt(0);
		if (topView != null) {
			visibleOffset = topView.getTop();
			if (invisibleTop > firstVisibleItem
					|| invisibleTop == firstVisibleItem
					&& visibleOffset < firstVisibleTop) {
				topBarHidden = true;
				// While the list is still pushed below 0, flag 16 is popped and the method returns
				// early, so the saved position is not updated and the next call compares against
				// the same old values.
				if (listView.getTop() > 0) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPop(16);
					}
					return;
				} else {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPush(16);
					}
				}
			}

			// The opposite movement (an earlier first row, or the same row lower down) shows the
			// top bar again; the stack pop is skipped during a fling.
			if (invisibleTop < firstVisibleItem
					|| invisibleTop == firstVisibleItem
					&& visibleOffset > firstVisibleTop) {
				topBarHidden = false;
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					onStackPop(16);
				}
			}

			// The position is saved only when a first child exists, so an empty list keeps the
			// previous reference.
			firstVisibleItem = invisibleTop;
			firstVisibleTop = visibleOffset;
		}

	}

	/**
	 * pageIndex 0 loads the first page and 1 loads the next. At the top level any other value
	 * still sends a request with the current cursors; inside an album it returns without sending
	 * anything. pageLoader is forwarded to AlbumListResponseHandler.
	 */
	public void loadPage(Runnable pageLoader, final int pageIndex) {
		if (currentRequest != null) {
			currentRequest.cancel();
		}

		String serviceName = "";
		String action = "";
		String requestParams = "";

		if (hierarchy == 0) {

			// 0表示加载第一页，1表示加载下一页
			if (pageIndex == 0) {
				photoRowStart = 0;
				albumRowStart = 0;

				resetPageIndex();

			} else if (pageIndex == 1) {
				// The next-page cursors become the largest PhotoInfo width among type 0 holders
				// and the largest album sortOrder among type 1 holders. Example: widths 12, 30 and
				// 25 give photoRowStart 30; null holders and null payloads are skipped.
				photoRowStart = 0;
				albumRowStart = 0;

				int itemCount = adapter.getDataSize();
				for (int i = 0; i < itemCount; i++) {
					AlbumHolder item = adapter.getAlbumItem(i);
					if (item != null) {
						if (item.getType() == 0) {
							if (item.getPhotoInfo() != null) {
								if (photoRowStart <= item.getPhotoInfo().getWidth()) {
									photoRowStart = item.getPhotoInfo().getWidth();
								}
							}
						} else if (item.getType() == 1) {
							if (item.getAlbum() != null) {
								if (albumRowStart <= item.getAlbum().getSortOrder()) {
									albumRowStart = item.getAlbum().getSortOrder();
								}
							}
						}
					}
				}
			}

			// 获取相册信息
			String[] requestData = buildAlbumListParams();

			serviceName = requestData[0];
			action = requestData[1];
			requestParams = requestData[2];

		} else if (hierarchy == 1) {

			// Inside one album the value sent is the next page number at 30 per page: (loaded +
			// 29) / 30 + 1. Example: 45 loaded gives 74 / 30 + 1 = 3; 30 loaded gives 2; a first
			// page sends 1.
			int start = 0;
			if (pageIndex == 0) {
				// 从第一条记录开始
				start = 1;
			} else if (pageIndex == 1) {
				// 加载下一页
				int pageSize = 30;
				int currentPage = adapter.getDataSize();
				start = (currentPage + pageSize - 1) / pageSize + 1;
			} else {
				return;
			}

			// 获取相册中的图片信息
			String[] requestData = buildPhotoListParams(start);
			serviceName = requestData[0];
			action = requestData[1];
			requestParams = requestData[2];
		}
		// The reply goes to AlbumListResponseHandler together with the same pageIndex, so it can
		// tell a first page from a next page.
		currentRequest = new ServiceRequest(serviceName, action, requestParams)
				.execute(new AlbumListResponseHandler(this, pageIndex,
						pageLoader));
	}

	/**
	 * Appends the parsed items to list without clearing it, so the caller decides whether a page
	 * replaces or extends the data.
	 */
	protected int[] parseAlbumList(List<AlbumHolder> list, byte[] response) {
		UserPhotoAlbumHandler handler = (UserPhotoAlbumHandler) new XmlParser<>()
				.parse(new UserPhotoAlbumHandler(), response);
		list.addAll(handler.getItems());
		// { rows in the whole listing (albums plus photos), photo total }
		return new int[] { handler.getTotalCount(), handler.getPhotoTotal() };
	}

	/** Shows the grid once a page of it has arrived. */
	final void showContent() {
		if (loadingView != null) {
			loadingView.hideLoading();
		}
	}

	/** Loads the first page again after a failed load. */
	final void retry() {
		loadPage(null, 0);
	}

	/**
	 * Casts the list's layout params to MarginLayoutParams and assigns them back so the new
	 * margins take effect; null params are left alone.
	 */
	private void setListMargins(int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
		if (lp != null) {
			lp.setMargins(left, top, right, bottom);
			listView.setLayoutParams(lp);
		}
	}

	/**
	 * Decides in getView whether a cell gets a long-click listener. && binds tighter than ||:
	 * modes 1 and 2 allow every item, mode 4 only type 1 items, and modes 0 and 3 none.
	 */
	protected boolean isSelectable(AlbumHolder item) {
		int mode = getListMode();
		int type = item.getType();
		return mode == 1 || mode == 2 || mode == 4 && type == 1;
	}

	/**
	 * Grouped by &&: woStatus 1 with any photoType other than 3; or photoType 3 with a type 1
	 * item; or photoType 4 with woStatus 1 and a type 1 item.
	 */
	protected boolean isLongPressSelectable(AlbumHolder item) {
		return woStatus == 1 && getPhotoType() != 3
				|| getPhotoType() == 3 && item.getType() == 1
				|| getPhotoType() == 4 && woStatus == 1 && item.getType() == 1;
	}

	/**
	 * Top bar style used while selecting: tiled background, white title, camera button hidden.
	 */
	protected void applyLightTopbar() {
		CacheImageUtil.setTiledBackground(this, getMenuBar(),
				R.drawable.photoalbum_topbar_bg);
		titleView.setTextColor(0xffffffff);
		backButton.setImageResource(R.drawable.back_white_v3);
		takePhotoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Restores the normal top bar when selection ends, and also hides the bottom bar.
	 */
	protected void applyV3Topbar() {
		this.setTitleAppearance(R.color.topbar_bg_color_v3);
		setTitleAppearance(R.style.v3_topbar_font_style);
		backButton.setImageResource(R.drawable.back_white_v3);
		bottomBar.setVisibility(View.GONE);
	}

	/**
	 * Outside selection mode back finishes the activity. Inside it, the selection is cleared, the
	 * grid is redrawn so the check marks go away, and the camera button and showCloudAlbum are
	 * recomputed from hierarchy, woStatus and photoType.
	 */
	protected void handleBack() {
		if (selectionMode == 0) {
			finish();
		} else if (selectionMode == 1) {
			selectionMode = 0;
			clearSelectedPhotos();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			applyV3Topbar();
			if (hierarchy == 0) {
				// isBottomHidden can itself hide the camera button for woStatus 1; the visibility
				// set here then replaces that.
				if (isBottomHidden()) {
					takePhotoButton.setVisibility(View.INVISIBLE);
				} else {
					takePhotoButton.setVisibility(View.VISIBLE);
				}

				// isAddPhotoVisible is false only for woStatus 1 with photoType 0, so at the top
				// level only that case keeps the cloud album option.
				if (isAddPhotoVisible()) {
					showCloudAlbum = false;
				} else {
					showCloudAlbum = true;
				}
			} else if (woStatus == 1 && getPhotoType() == 0) {
				takePhotoButton.setVisibility(View.VISIBLE);
				showCloudAlbum = false;
			} else if (getPhotoType() == 3) {
				takePhotoButton.setVisibility(View.INVISIBLE);
				showCloudAlbum = false;
			} else if (getPhotoType() == 4) {
				takePhotoButton.setVisibility(View.INVISIBLE);
				showCloudAlbum = false;
			}
			// Puts the album name back in place of the selection counter.
			setTitle(albumTitle);
		}
	}

	/**
	 * Acts only when the first selected holder is an album (type 1): photoType 0 sends its album
	 * id as the theme picture and photoType 1 as the avatar. Other photo types do nothing.
	 */
	final void loadCoverUrl() {
		if (selectedPhotoList != null && selectedPhotoList.size() > 0
				&& selectedPhotoList.get(0).getType() == 1) {
			UserPhotoAlbumEntity userAlbumEntity = selectedPhotoList.get(0)
					.getAlbum();

			if (photoType == 0 && userAlbumEntity != null) {
				setTheme("" + userAlbumEntity.getAlbumId());
			} else if (photoType == 1 && userAlbumEntity != null) {
				setAvatar("" + userAlbumEntity.getAlbumId());
			}
		}
	}

	/**
	 * removeCallbacks before post collapses several calls made in a row into one pending reload.
	 */
	public void refreshAlbumList() {
		if (refreshAlbumsTask != null) {
			handler.removeCallbacks(refreshAlbumsTask);
			handler.post(refreshAlbumsTask);
		}
	}

	/**
	 * Reloads only when selectedPhotoIndex is larger than AlbumCache.size(). Example: 40 against
	 * 30 posts the task; 30 against 30 does nothing.
	 */
	public void refreshPhotoList() {
		if (adapter.getSelectedPhotoIndex() > AlbumCache.size()) {
			if (refreshPhotosTask != null) {
				handler.removeCallbacks(refreshPhotosTask);

				handler.post(refreshPhotosTask);
			}
		}
	}

	/**
	 * Back in selection mode is consumed: handleBack leaves selection, then the reset is repeated
	 * and the bottom bar hidden. Once selectionMode is 0, later key events, including back, go to
	 * super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean intercepted = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& selectionMode == 1) {
			handleBack();
			selectionMode = 0;
			clearSelectedPhotos();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			intercepted = true;
			bottomBar.setVisibility(View.GONE);
		} else {
			intercepted = super.dispatchKeyEvent(event);
		}

		return intercepted;

	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// Shows the loading view again whenever the window is selected, if it still has loading
		// enabled.
		if (loadingView != null && loadingView.isLoadingEnabled()) {
			loadingView.showLoading("移动练歌房", 0);
		}

		// Reloads at most every two minutes (2 * 60 * 1000 = 120000 ms of uptime) unless flag 16
		// forces it; the flag is cleared once used. initAlbum sets the flag so the first
		// selection reloads.
		if ((SystemClock.uptimeMillis() - lastRefreshTime) >= refreshIntervalMs
				|| FlagSwitch.getFlag(16)) {
			refreshAlbumList();

			lastRefreshTime = SystemClock.uptimeMillis();
			FlagSwitch.setFlag(16, false);
		}
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The receiver registered in initAlbum is unregistered here, and the click listeners are
	 * cleared so the views no longer point back to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		footerView.setOnClickListener(null);

		if (loadingDialog != null) {
			loadingDialog.forceDismiss();
			loadingDialog = null;
		}

		if (settingButton != null) {
			settingButton.setOnClickListener(null);
		}

		if (moveButton != null) {
			moveButton.setOnClickListener(null);
		}

		if (deleteButton != null) {
			deleteButton.setOnClickListener(null);
		}

		if (takePhotoButton != null) {
			takePhotoButton.setOnClickListener(null);
		}

		if (backButton != null) {
			backButton.setOnClickListener(null);
		}

		if (addAlbumButton != null) {
			addAlbumButton.setOnClickListener(null);
		}

		if (albumUpdateReceiver != null) {
			unregisterReceiver(albumUpdateReceiver);
		}
		// Matches the ActivityStack.add made in initAlbum.
		ActivityStack.remove(this);
	}

	/**
	 * Returns false only when the item's kind differs from the current selection. A null item or
	 * one already selected returns true without changing the list. Matches are checked only
	 * between holders of the same type: photos by PhotoInfo height, albums by album id. Example:
	 * album id 7 is already selected, so adding another holder with id 7 adds nothing.
	 */
	public boolean addSelection(AlbumHolder item) {
		if (!isSameKindAsSelection(item)) {
			updateBottomBarState();
			return false;
		}

		// The list is created on first use because clearSelectedPhotos sets it to null.
		if (selectedPhotoList == null) {
			selectedPhotoList = new ArrayList<AlbumHolder>();
		}

		if (item != null) {

			boolean existing = false;
			int length = selectedPhotoList.size();

			for (int i = 0; i < length; i++) {
				AlbumHolder entity = selectedPhotoList.get(i);
				if (entity.getType() == item.getType()) {
					if (entity.getPhotoInfo() != null && item.getPhotoInfo() != null
							&& entity.getPhotoInfo().getHeight() == item.getPhotoInfo().getHeight()) {
						existing = true;
						break;
					}
					if (entity.getAlbum() != null && item.getAlbum() != null
							&& entity.getAlbum().getAlbumId() == item.getAlbum().getAlbumId()) {
						existing = true;
						break;
					}
				}
			}

			if (!existing) {
				selectedPhotoList.add(item);

				updateBottomBarState();
				return true;
			}
		}

		updateBottomBarState();
		return true;
	}

	/**
	 * Uses the same matching as addSelection and removes only the first match. It returns true
	 * only when something was removed, which the tap handler uses to set the check mark.
	 */
	public boolean removeSelection(AlbumHolder item) {
		if (selectedPhotoList == null) {
			updateBottomBarState();
			return false;
		}

		if (item != null) {
			int length = selectedPhotoList.size();
			int i = 0;
			while (true) {
				if (i >= length) {
					i = -1;
					break;
				}

				AlbumHolder entity = selectedPhotoList.get(i);
				if (entity.getType() == item.getType()) {
					if (entity.getPhotoInfo() != null && item.getPhotoInfo() != null
							&& entity.getPhotoInfo().getHeight() == item.getPhotoInfo().getHeight()) {
						break;
					}
					if (entity.getAlbum() != null && item.getAlbum() != null
							&& entity.getAlbum().getAlbumId() == item.getAlbum().getAlbumId()) {
						break;
					}
				}

				i++;
			}

			if (i >= 0 && i < length) {
				selectedPhotoList.remove(i);
				updateBottomBarState();
				return true;
			}
		}

		updateBottomBarState();
		return false;
	}

	/**
	 * Leaves selectedPhotoList null rather than empty, so the other methods read null as "nothing
	 * selected".
	 */
	public void clearSelectedPhotos() {
		if (selectedPhotoList != null) {
			while (selectedPhotoList.size() > 0) {
				selectedPhotoList.remove(0);
			}

			selectedPhotoList = null;
		}
	}

	/**
	 * Every operation below follows the same steps: build [service, action, params], send it with
	 * a type code (1 create, 3 delete album, 4 move album, 9 moveItems, 6 move photos, 5 delete
	 * photo, 7 theme, 8 avatar), then show the progress popup. The same numbers are the cases of
	 * handleOperationResult.
	 */
	public final void createAlbum(String text) {
		String[] request = buildAddAlbumParams(text);
		if (request != null) {
			executeRequest(request[0], request[1], request[2], 1);
			showProgressDialog("正在创建，请稍后！", 500, 0, false, null);
		}
	}

	protected final void deleteAlbum(String text) {
		String[] request = buildDeleteAlbumParams(text);
		if (request != null) {
			executeRequest(request[0], request[1], request[2], 3);
			showProgressDialog("正在删除，请稍后！", 500, 0, false, null);
		}
	}

	protected final void moveAlbum(String albumId, String oldAlbumId) {
		String[] request = buildRemoveAlbumParams(albumId, oldAlbumId);
		if (request != null) {
			executeRequest(request[0], request[1], request[2], 4);
			showProgressDialog("正在移动，请稍后！", 500, 0, false, null);
		}
	}

	/**
	 * With a single argument buildAlbumActionParams builds a deletealbum request with Type=3.
	 */
	protected final void moveItems(String text) {
		String[] request = buildAlbumActionParams(text);
		if (request != null) {
			executeRequest(request[0], request[1], request[2], 9);
			showProgressDialog("正在移动，请稍后！", 500, 0, false, null);
		}
	}

	protected final void movePhotos(String albumId, String oldAlbumId,
			String photoId) {
		String[] request = buildAlbumActionParams(albumId, oldAlbumId, photoId);
		if (request != null) {
			executeRequest(request[0], request[1], request[2], 6);
			showProgressDialog("正在移动，请稍后！", 500, 0, false, null);

		}
	}

	/**
	 * The position is passed in, but buildDeletePictureParams reads only params[0], so only the
	 * picture id reaches the request.
	 */
	protected final void deletePhoto(String pictureId, int position) {
		String[] request = buildDeletePictureParams(pictureId, Integer.valueOf(position));
		if (request != null) {
			executeRequest(request[0], request[1], request[2], 5);
			showProgressDialog("正在删除，请稍后！", 500, 0, false, null);
		}
	}

	/**
	 * Sends updateuserpicture for the current user; type "0" with operation 7 sets the theme and
	 * type "1" with operation 8 sets the avatar.
	 */
	private void switchSetting(String uploadList, String type, int operation) {
		String[] request = buildUpdatePictureParams("" + getFirstIndex(),
				uploadList, type);
		if (request != null) {
			executeRequest(request[0], request[1], request[2], operation);
			showProgressDialog("正在切换，请稍后！", 500, 0, false, null);
		}
	}

	private void setAvatar(String uploadList) {
		switchSetting(uploadList, "1", 8);
	}

	private void setTheme(String uploadList) {
		switchSetting(uploadList, "0", 7);
	}

	/**
	 * Any open popup is force-dismissed and replaced. Only msg reaches showFor; the popup always
	 * gets 500, 0, false and null, whatever the caller passes.
	 */
	protected void showProgressDialog(String msg, int anim, int gravity,
			boolean first, CommonPopupWindow.OnDisposeListener callback) {
		if (loadingDialog != null) {
			loadingDialog.forceDismiss();
		}
		loadingDialog = new CommonPopupWindow(this);
		loadingDialog.showFor(msg, 500, 0, false, null);

		if (loadingDialog != null) {
			setProgressCallback(loadingDialog);
			loadingDialog.showNow();
		}
	}

	/**
	 * Example: s "12", path "7", type "0" give "UserID=12&SongID=0&PictureID=7&Type=0".
	 */
	private String[] buildUpdatePictureParams(String s, String path, String type) {
		String url = "UserID=" + s + "&SongID=0&PictureID=" + path + "&Type="
				+ type;
		return new String[] { "UserService.aspx", "updateuserpicture", url };
	}

	/**
	 * Dispose events of the dialog go to an AlbumOperationResultListener bound to this activity.
	 */
	protected void setProgressCallback(CommonPopupWindow dialog) {
		dialog.setOnDisposeListener(new AlbumOperationResultListener(this));
	}

	/**
	 * Turns a request type and the server's code into a distinct dismiss code for the popup. Types
	 * 3, 4 and 9 share codes 6 and 7. For any code not listed the popup is not dismissed here.
	 */
	protected void handleOperationResult(CodeName model, int type) {
		switch (type) {
		case 1:
			// 创建相册
			switch (model.getCode()) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss(1);
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss(2);
				}
				break;
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss(3);
				}
				break;
			case 3:
				if (loadingDialog != null) {
					loadingDialog.dismiss(16);
				}
				break;
			default:
				break;
			}
			break;

		case 2:
			switch (model.getCode()) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss(4);
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss(5);
				}
				break;
			default:
				break;
			}
			break;
		case 3:
		case 4:
		case 9:
			switch (model.getCode()) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss(6);
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss(7);
				}
				break;
			default:
				break;
			}
			break;
		case 5:
			// 删除图片
			switch (model.getCode()) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss(10);
				}
				break;
			case 1:
				// A photo deletion with code 1 also sends message 1 to BroadCastServer.handler.
				BroadCastServer.handler.sendEmptyMessage(1);
				if (loadingDialog != null) {
					loadingDialog.dismiss(11);
				}
				break;
			default:
				break;
			}
			break;
		case 6:
			// 移动图片
			switch (model.getCode()) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss(8);
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss(9);
				}
				break;
			default:
				break;
			}
			break;

		case 7:
			// 设置主题
			switch (model.getCode()) {
			case 0:
				// Here code 0 sends message 1; for the avatar below, code 0 sends messages 2 and
				// 5.
				BroadCastServer.handler.sendEmptyMessage(1);
				if (loadingDialog != null) {
					loadingDialog.dismiss(13);
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss(12);
				}
				break;
			default:
				break;
			}
			break;
		case 8:
			// 设置头像
			switch (model.getCode()) {
			case 0:
				BroadCastServer.handler.sendEmptyMessage(2);
				BroadCastServer.handler.sendEmptyMessage(5);
				if (loadingDialog != null) {
					loadingDialog.dismiss(15);
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss(14);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The handle is not stored, so unlike page loads these requests are not cancelled by later
	 * ones.
	 */
	protected void executeRequest(String serviceName, String action,
			String param, int requestType) {
		ServiceRequest request = new ServiceRequest(serviceName, action, param);
		request.execute(new AlbumListXmlHandler(this, requestType));
	}

	/**
	 * Rules: no selection list hides all buttons. A non-empty list shows delete. Photos (type 0)
	 * never show setting or move, and one photo with getLikes() 0 hides everything. Albums show
	 * move, and show setting only when at most one is selected. Example: an empty but non-null
	 * list leaves setting visible.
	 */
	private void updateBottomBarState() {
		boolean editsButtonVisible = true;
		boolean moveButtonVisible = false;
		boolean deleteButtonVisible;

		if (selectedPhotoList != null) {
			int length = selectedPhotoList.size();

			boolean anySelected;
			if (length > 0) {
				anySelected = true;
				deleteButtonVisible = true;
			} else {
				anySelected = false;
				deleteButtonVisible = false;
			}

			if (length > 1) {
				editsButtonVisible = false;
			}

			if (length > 0 && selectedPhotoList.get(0).getType() == 0) {
				for (int index = 0; index < length; index++) {
					if (selectedPhotoList.get(index).getType() == 0) {
						PhotoInfo item = selectedPhotoList.get(index).getPhotoInfo();
						// 有一个不可操作的相册时，隐藏全部按钮
						if (item != null && item.getLikes() == 0) {
							editsButtonVisible = false;
							deleteButtonVisible = false;
							setBottomButtonsVisible(deleteButtonVisible,
									moveButtonVisible, editsButtonVisible);
							return;
						}
					}
				}
				editsButtonVisible = false;
			} else {
				moveButtonVisible = anySelected;
			}
		} else {
			editsButtonVisible = false;
			deleteButtonVisible = false;
		}

		setBottomButtonsVisible(deleteButtonVisible, moveButtonVisible,
				editsButtonVisible);

	}

	/**
	 * With photoType 3 the setting and delete buttons are left as they are; the bar's visibility
	 * still follows the requested flags, even when a button is null.
	 */
	protected void setBottomButtonsVisible(boolean showDelete,
			boolean showMove, boolean showSetting) {
		int major = View.VISIBLE;
		int minor = View.GONE;

		if (settingButton != null && getPhotoType() != 3) {
			settingButton.setVisibility(showSetting ? major : minor);
		}

		if (deleteButton != null && getPhotoType() != 3) {
			deleteButton.setVisibility(showDelete ? major : minor);
		}

		if (moveButton != null) {
			moveButton.setVisibility(showMove ? major : minor);
		}

		bottomBar
				.setVisibility((showDelete == false && showMove == false && showSetting == false) ? View.GONE
						: View.VISIBLE);

	}

	/**
	 * An empty selection accepts anything; a null item is rejected once something is selected; a
	 * mixed kind is rejected with a toast chosen by the first selected item's type.
	 */
	private boolean isSameKindAsSelection(AlbumHolder item) {
		if (selectedPhotoList == null || selectedPhotoList.size() == 0) {
			return true;
		}

		if (item == null) {
			return false;
		}

		AlbumHolder entity = selectedPhotoList.get(0);
		if (entity == null) {
			return true;
		}

		if (entity.getType() == item.getType()) {
			return true;
		}

		ToastUtils.showShort(PhotoAlbumAllActivity2.this,
				entity.getType() == 0 ? "照片不能跟相册同时选中！" : "相册不能跟照片同时选中！");

		return false;
	}

	/**
	 * Bar for mode 1: the setting button's label and icon come from photoType (1 avatar, 0 theme),
	 * and move and delete go to BottomBarClickListener, which calls refresh() and loadData() by
	 * view id.
	 */
	private void showThemeOptionsBar() {
		LinearLayout optionsView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.kong_jian_bottom_options, null);

		settingButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_setting);

		int resId = 0;

		if (photoType == 1) {
			resId = R.drawable.new_photoalbum_head;
			settingButton.setText("设置头像");
		} else if (photoType == 0) {
			resId = R.drawable.new_photoalbum_theme;
			settingButton.setText("设置主题");
		}

		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		settingButton.setCompoundDrawables(null, drawable, null, null);

		settingButton.setOnClickListener(new UploadClickListener(this));

		moveButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_move);

		moveButton.setOnClickListener(new BottomBarClickListener());

		deleteButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_delete);

		deleteButton.setOnClickListener(new BottomBarClickListener());

		// Inserted at index 1 of bottomBar, the same place used by the other bar builders.
		bottomBar.addView(optionsView, 1);

		float scale = getResources().getDisplayMetrics().density;
		int bottomHeight = (int) (74 * scale / 1.5);

		// The cloud album option is offered only at the top level.
		if (hierarchy == 0) {
			showCloudAlbum = true;
		} else {
			showCloudAlbum = false;
		}
		setTitle(albumTitle);
		takePhotoButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Read-only mode adds no buttons and hides the camera.
	 */
	private void showReadOnlyBar() {
		setTitle(albumTitle);
		setListMargins(0, 0, 0, 0);
		takePhotoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Export mode: targetIntent is set for onActivityResult to fill, and only the relabeled move
	 * button stays, wired to TopClickListener.
	 */
	private void showForwardBar() {

		targetIntent = new Intent(this, FamilyAlbumAty.class);
		LinearLayout optionsView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.kong_jian_bottom_options, null);

		settingButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_setting);
		settingButton.setVisibility(View.GONE);

		moveButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_move);

		moveButton.setText("转载");

		moveButton.setOnClickListener(new TopClickListener(this));

		deleteButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_delete);

		deleteButton.setVisibility(View.GONE);

		bottomBar.addView(optionsView, 1);

		float scale = getResources().getDisplayMetrics().density;
		int bottomHeight = (int) (74 * scale / 1.5);

		takePhotoButton.setVisibility(View.INVISIBLE);
		setListMargins(0, 0, 0, 0);
		setTitle(albumTitle);

	}

	/**
	 * Room theme mode: targetIntent is set for onActivityResult, and only the setting button
	 * stays, wired to RoomThemeClickListener; the move, delete and banner views are hidden.
	 */
	private void showRoomThemeBar() {
		targetIntent = new Intent(this, LiveRoomManageAty.class);

		LinearLayout optionsView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.kong_jian_bottom_options, null);

		settingButton = (TextView) optionsView
				.findViewById(R.id.photoalbum_bottom_setting);
		settingButton.setText("设置房间主题");
		settingButton.setOnClickListener(new RoomThemeClickListener(this));

		optionsView.findViewById(R.id.photoalbum_bottom_move).setVisibility(
				View.GONE);

		optionsView.findViewById(R.id.photoalbum_bottom_delete).setVisibility(
				View.GONE);
		optionsView.findViewById(R.id.tv_family_banner_set).setVisibility(
				View.GONE);

		bottomBar.addView(optionsView, 1);

		float scale = getResources().getDisplayMetrics().density;
		int bottomHeight = (int) (74 * scale / 1.5);

		// 设置主题时，右上角的相机按钮不显示
		takePhotoButton.setVisibility(View.INVISIBLE);
		setListMargins(0, 0, 0, 0);
		setTitle(albumTitle);

	}

	// 导出相册
	final void returnSelectedResult() {
		if (selectedPhotoList != null) {
			UserPhotoAlbumEntity userAlbum = null;
			StringBuffer buffer = new StringBuffer();

			userAlbum = selectedPhotoList.get(0).getAlbum();
			if (userAlbum != null) {

				buffer.append(formatPhotoEntry(userAlbum));
			}

			int selLen = selectedPhotoList.size();

			for (int i = 1; i < selLen; i++) {
				if ((userAlbum = selectedPhotoList.get(i).getAlbum()) != null) {
					buffer.append("|" + formatPhotoEntry(userAlbum));
				}
			}

			if (hierarchy == 1) {
				Intent resultIntent = new Intent(this,
						PhotoAlbumAllActivity2.class);
				resultIntent.putExtra("from_kongjian", buffer.toString());
				setResult(4, resultIntent);
			} else {
				Intent resultIntent = new Intent(this, FamilyAlbumAty.class);
				resultIntent.putExtra("from_kongjian", buffer.toString());
				setResult(3, resultIntent);
			}

			finish();

		}
	}

	/**
	 * Takes the first selected holder's album thumbnail and, if its text is not empty, uploads it
	 * as the room theme.
	 */
	final void downloadSelectedImage() {
		if (selectedPhotoList != null) {
			AlbumHolder holder = selectedPhotoList.get(0);
			if (holder != null) {
				UserPhotoAlbumEntity entity = holder.getAlbum();
				if (entity != null) {
					ImageSource image = entity.getThumbPath();
					if (image != null && !"".equals(image.toString())) {
						uploadRoomTheme(image.toString());
					}
				}
			}
		}
	}

	/**
	 * A null message keeps the dialog's previous text; show is called only when the dialog is not
	 * already showing.
	 */
	void showLoading(String message) {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(this);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** Makes the picture at url the live room's theme (ThemeUploadTask reports the result). */
	private void uploadRoomTheme(String url) {
		new ThemeUploadTask(this, url).execute(new String[] { url });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Test", requestCode + "|" + resultCode);
		// openAlbum starts the child with request 3, and a child at hierarchy 1 answers with code
		// 4. The top level copies the export string into targetIntent and finishes with 3, so
		// targetIntent must have been set by showForwardBar or showRoomThemeBar.
		if (requestCode == 3 && hierarchy == 0 && resultCode == 4) {
			targetIntent.putExtra("from_kongjian",
					data.getStringExtra("from_kongjian"));
			setResult(3, targetIntent);
			finish();
		}
	}

	/**
	 * Returns "id,path,original". The size is the text between the last "_" and the last "."; size
	 * 1280 sets original to 1 and strips "_1280". Example: "p/abc_1280.jpg" with id 7 gives
	 * "7,p/abc.jpg,1", while "p/abc_200.jpg" gives "7,p/abc_200.jpg,0". A last "." before the last
	 * "_" makes substring throw.
	 */
	private String formatPhotoEntry(UserPhotoAlbumEntity entry) {
		StringBuilder imageInfo = new StringBuilder(String.valueOf(entry.getThumbPath()));
		int id = entry.getAlbumId();

		int split = imageInfo.lastIndexOf("_");
		int fmt = imageInfo.lastIndexOf(".");

		split++;

		String imgSize = imageInfo.substring(split, fmt);

		int isOriginal = 0;
		if (imgSize.equals("1280")) {
			isOriginal = 1;
			imageInfo.delete(split - 1, fmt);
		}

		return id + "," + imageInfo.toString() + "," + isOriginal;
	}

	@Override
	protected void initAlbum() {
		// Extras fall back to user 0, album 0, photoType 0, hierarchy 0 and woStatus 1; a missing
		// title becomes the default album label.
		if (launchIntent != null) {
			setFirstIndex(launchIntent.getIntExtra("userid", 0));
			setSecondIndex(launchIntent.getIntExtra("albumid", 0));
			this.photoType = launchIntent.getIntExtra("phototype", 0);
			this.hierarchy = launchIntent.getIntExtra("hierarchy", 0);
			this.albumTitle = launchIntent.getStringExtra("albumname");
			woStatus = launchIntent.getIntExtra("wostatue", 1);
			groupIdEncrypted = launchIntent.getStringExtra("groupIDEncrypted");
			if (this.albumTitle == null) {
				this.albumTitle = "相册";
			}
		}

		if (albumUpdateReceiver == null) {
			albumUpdateReceiver = new AlbumUpdateReceiver();
		}
		footerView.setOnClickListener(new LoadMoreFooterClickListener(this));

		// The adapter is created before refreshAlbumList queues the reload, and before any scroll
		// can call loadPage.
		adapter = new AlbumGridAdapter();
		listView.setAdapter(adapter);

		AlbumRefreshTask refreshTask = new AlbumRefreshTask(this, EdgeTask.Edge.TOP);
		container.setTopTask(refreshTask);

		// Mode 0 matches no branch and gets no bottom bar.
		int mode = getListMode();

		if (mode == 1) { // 相册管理
			showThemeOptionsBar();
		} else if (mode == 4) {
			// 设置房间主题
			showRoomThemeBar();
		} else if (mode == 2) { // 相册导出
			showForwardBar();
		} else if (mode == 3) { // 别人的相册，只读
			showReadOnlyBar();
		}

		backButton.setOnClickListener(new BottomBarClickListener());

		// Flag 16 makes the first onWindowSelected reload even inside the two-minute interval.
		FlagSwitch.setFlag(16, true);

		if (loadingView != null && loadingView.isLoadingEnabled()) {
			loadingView.showLoading("移动练歌房", 0);
		}
		refreshAlbumList();

		// The receiver listens for both actions; AlbumUpdateReceiver tells them apart.
		IntentFilter updateAlbumFilter = new IntentFilter(
				"BC_Update_PhotoAlbum");
		updateAlbumFilter.addAction("UPDATEPHOTOALBUMDATALIST");
		ActivityStack.add(this);
		registerReceiver(albumUpdateReceiver, updateAlbumFilter);
	}

	/**
	 * Asks getalbumnameandid for the current user through the inherited requestData.
	 */
	final void fetchAlbumNames() {
		String[] request = buildAlbumNameParams();
		if (request != null) {
			requestData(request[0], request[1], request[2]);
		}
	}

	protected void showCreateAlbumDialog() {
		int users = getFirstIndex();

		// User id 0 is treated as not logged in, so a toast is shown instead of the name input.
		if (users == 0) {
			ToastUtils.showShort(PhotoAlbumAllActivity2.this, "请先登录，再创建相册");
		} else {
			new AlbumNameInputListener(this, this);
		}
	}

	/**
	 * Move button handler, for album selections (type 1) only: the current album id is the
	 * exclusion list, the loaded list is handed to imageCache, and imageCache.getItems() becomes
	 * the choice list of MoveToAlbumDialog. Its flag is true when inside an album (second index
	 * not 0).
	 */
	@Override
	protected void refresh() {
		if (selectedPhotoList != null && selectedPhotoList.size() > 0) {
			int type = selectedPhotoList.get(0).getType();

			if (type == 1) {
				if (selectedIndexes != null) {
					selectedIndexes.clear();
				} else {
					selectedIndexes = new ArrayList<Integer>();
				}

				selectedIndexes.add(getSecondIndex());

				if (photoList != null) {
					imageCache.copyExcluding(photoList, selectedIndexes);
				} else {
					imageCache.copyAudioExcluding(adapter == null ? null : adapter.getItems(),
							selectedIndexes);
				}

				ArrayList<PhotoInfo> parentAlbum = imageCache.getItems();

				uploadDialog = new MoveToAlbumDialog(this, this,
						getSecondIndex() == 0 ? false : true, parentAlbum);
			}
		}
	}

	/**
	 * Delete button handler. For photos (type 0) the PhotoInfo heights of the selection are
	 * collected and handed to imageCache before AlbumSelectionCallback is built. For albums (type
	 * 1) a confirmation popup is shown from the bottom.
	 */
	@Override
	protected void loadData() {
		if (selectedPhotoList != null && selectedPhotoList.size() > 0) {
			int type = selectedPhotoList.get(0).getType();

			if (type == 0) {
				selectedIndexes.clear();
				int length = selectedPhotoList.size();
				for (int i = 0; i < length; i++) {
					AlbumHolder holder = selectedPhotoList.get(i);

					if (holder.getType() == 0) {
						PhotoInfo entity = holder.getPhotoInfo();
						if (entity != null) {
							selectedIndexes.add(entity.getHeight());
						}
					}
				}

				if (photoList != null) {
					imageCache.copyExcluding(photoList, selectedIndexes);
				} else {
					imageCache.copyAudioExcluding(adapter == null ? null : adapter.getItems(),
							selectedIndexes);
				}

				new AlbumSelectionCallback(this, this);
			} else if (type == 1) {

				LayoutInflater inflater = (LayoutInflater) LayoutInflater
						.from(PhotoAlbumAllActivity2.this);

				LinearLayout dialog = (LinearLayout) inflater.inflate(
						R.layout.zuopin_delete_popup, null);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

				// 添加popup动画
				final AnimatedPopup dropdownDialog = new AnimatedPopup(
						PhotoAlbumAllActivity2.this, dialog, params, R.anim.trans_up_in,
						R.anim.trans_down_out);

				TextView title = (TextView) dialog
						.findViewById(R.id.zuopin_title);
				title.setText("删除图片");

				TextView description = (TextView) dialog
						.findViewById(R.id.zuopin_delete_text);
				description.setText("您是否确定删除该图片");

				Button deleteButton = (Button) dialog
						.findViewById(R.id.zuopin_bttn_delete);

				// Confirm goes to MoveConfirmClickListener and cancel only dismisses the popup.
				deleteButton.setOnClickListener(new MoveConfirmClickListener(
						this, dropdownDialog));

				final Button cancelButton = (Button) dialog
						.findViewById(R.id.zuopin_bttn_cancel);

				cancelButton
						.setOnClickListener(new DialogDismissClickListener(
								this, dropdownDialog));

				dropdownDialog.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);

			}
		}
	}

	protected String[] buildAddAlbumParams(String name) {
		String[] request = new String[3];
		request[0] = "PhotoService.aspx";
		request[1] = "addalbum";
		try {
			// URLEncoder encodes the name, so "My Trip" is sent as "My+Trip".
			request[2] = "UserId=" + getFirstIndex() + "&AlbumName="
					+ URLEncoder.encode(name, "UTF-8")
					+ "&AlbumDesc=&AlbumType=1&VisibleType=1&Question=&Answer=";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * deletealbum is used with three Type values: 1 here (album id 0, OldAlbumId the album), 2 in
	 * buildRemoveAlbumParams with a target album, and 3 in the one-argument
	 * buildAlbumActionParams.
	 */
	protected String[] buildDeleteAlbumParams(Object... params) {
		String albumId = (String) params[0];

		String[] request = new String[3];

		request[0] = "PhotoService.aspx";
		request[1] = "deletealbum";
		String url = "UserID=" + getFirstIndex() + "&AlbumId=" + 0
				+ "&OldAlbumId=" + albumId + "&Type=1&AlbumType=1";
		request[2] = url;
		return request;
	}

	protected String[] buildDeletePictureParams(Object... params) {
		String pictureId = (String) params[0];
		String[] request = new String[3];

		request[0] = "PhotoService.aspx";
		request[1] = "deletepicture";
		String url = "PictureID=" + pictureId;
		request[2] = url;
		return request;
	}

	protected String[] buildAlbumActionParams(Object... params) {
		String[] request = new String[3];

		String albumId = (String) params[0];

		// The argument count chooses the request; any count other than 1 or 3 returns three nulls.
		if (params.length == 1) {
			request[0] = "PhotoService.aspx";
			request[1] = "deletealbum";
			String url = "UserID=" + getFirstIndex()
					+ "&AlbumId=0&OldAlbumId=" + albumId
					+ "&Type=3&AlbumType=1";
			request[2] = url;
		} else if (params.length == 3) {
			// Example: ("4", "7", "11,12") gives "AlbumId=4&OldAlbumId=7&PhotoIds=11,12" after the
			// user id.
			String sourceId = (String) params[0];
			String targetId = (String) params[1];
			String picIds = (String) params[2];

			request[0] = "PhotoService.aspx";
			request[1] = "movephototoalbum";
			String url = "UserId=" + getFirstIndex() + "&AlbumId=" + sourceId
					+ "&OldAlbumId=" + targetId + "&PhotoIds=" + picIds;
			request[2] = url;
		}
		return request;
	}

	protected String[] buildAlbumNameParams() {
		return new String[] { "PhotoService.aspx", "getalbumnameandid",
				"UserId=" + getFirstIndex() };
	}

	/**
	 * The arguments are ignored; the URL depends only on the current user.
	 */
	@Override
	protected String getUploadFileUrl(Object... params) {
		return ApiRequests.getUploadFileToUpyun(getFirstIndex(), 1)
				.getUrl();
	}

	@Override
	protected String buildUploadUrl(HashMap<String, Object> params) {
		// "uploadyunpath" from params becomes ImageName, and the current second index becomes
		// Album.
		String url = ServerUrls.serviceV2Url
				+ "PhotoService.aspx?op=insertimagetoupyun&PictureName=sa"
				+ "&ImageName=" + params.get("uploadyunpath")
				+ "&PictureDesc=ds&UserID=" + getFirstIndex()
				+ "&IsThemePicture=0&ISUserPic=0" + "&Album="
				+ getSecondIndex();
		return url;
	}

	protected String[] buildAlbumListParams(Object... params) {
		String[] request = new String[3];
		request[0] = "PhotoService.aspx";
		request[1] = "GetUserAlbumsAndPhotos";

		int pageSize = 30;
		// IsCurUser is 1 only in mode 1. Example: photoRowStart 30 and albumRowStart 5 give
		// "AlbumRowNum=30&PhotoRowNum=5&PageSize=30".
		int categoryIndex = getListMode() == 1 ? 1 : 0;
		String url = "UserId=" + getFirstIndex() + "&IsCurUser="
				+ categoryIndex + "&AlbumRowNum=" + photoRowStart
				+ "&PhotoRowNum=" + albumRowStart + "&PageSize=" + pageSize;
		request[2] = url;

		return request;
	}

	protected String[] buildPhotoListParams(Object... params) {
		int pageIndex = (Integer) params[0];
		String[] request = new String[3];
		request[0] = "PhotoService.aspx";
		request[1] = "getphotosbyalbumid";
		// Example: user 12, mode 1, album 7, start 2 give
		// "UserID=12&IsCurUser=1&AlbumId=7&RecordStart=2&RecordCount=30".
		String url = "UserID=" + getFirstIndex() + "&IsCurUser="
				+ (getListMode() == 1 ? 1 : 0) + "&AlbumId="
				+ getSecondIndex() + "&RecordStart=" + pageIndex
				+ "&RecordCount=" + 30;
		request[2] = url;
		return request;
	}

	protected String[] buildRemoveAlbumParams(Object... params) {
		String albumId = (String) params[0];

		String targetId = (String) params[1];
		String[] request = new String[3];

		request[0] = "PhotoService.aspx";
		request[1] = "deletealbum";
		String url = "UserID=" + getFirstIndex() + "&AlbumId=" + albumId
				+ "&OldAlbumId=" + targetId + "&Type=2&AlbumType=1";
		request[2] = url;
		return request;
	}

	/**
	 * photoType 3 gives 2 whatever woStatus is; photoType 4 with woStatus 1 gives 4; otherwise
	 * woStatus 1 gives 1, 2 gives 3 and anything else 0. Example: photoType 4 with woStatus 2
	 * gives 3.
	 */
	protected int getListMode() {
		int listMode = getPhotoType();

		if (listMode == 3) {
			return 2;
		}
		if (listMode == 4 && woStatus == 1) {
			return 4;
		}
		return woStatus == 1 ? 1 : woStatus == 2 ? 3 : 0;
	}

	protected void openAlbum(int albumId, String albumName) {
		// getClass() means a subclass opens another instance of itself at hierarchy 1; request
		// code 3 is what onActivityResult checks.
		Intent launchIntent = new Intent(this, getClass());
		launchIntent.putExtra("hierarchy", 1);
		launchIntent.putExtra("albumid", albumId);
		launchIntent.putExtra("userid", getFirstIndex());
		launchIntent.putExtra("albumname", albumName);
		launchIntent.putExtra("phototype", photoType);
		launchIntent.putExtra("wostatue", woStatus);
		launchIntent.putExtra("groupIDEncrypted", groupIdEncrypted);
		startActivityForResult(launchIntent, 3);
	}

	/**
	 * Builds the add-photo popup with camera and local album entries; the cloud album entry is
	 * wired only when showCloudAlbum is set, otherwise hidden. The popup hangs below the menu bar.
	 */
	@Override
	protected void takePhoto() {
		// 添加popup动画
		ViewGroup viewGroup = (ViewGroup) LayoutInflater
				.from(getBaseContext()).inflate(
						R.layout.kongjian_add_photo_popwindow_new, null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		AnimatedPopup popWindow = new PhotoAlbumDialog(this, getBaseContext(),
				viewGroup, params, R.anim.trans_up_in_new,
				R.anim.trans_down_out_new);
		RelativeLayout addCamera = (RelativeLayout) viewGroup
				.findViewById(R.id.addphoto_camera);
		addCamera.setOnClickListener(new CameraLaunchClickListener(this,
				popWindow));

		RelativeLayout addPhoto = (RelativeLayout) viewGroup
				.findViewById(R.id.addphoto_album);
		addPhoto.setOnClickListener(new AlbumPickClickListener(this, popWindow));

		if (showCloudAlbum) {
			RelativeLayout addPhotoFrame = (RelativeLayout) viewGroup
					.findViewById(R.id.addphoto_cloud_album);
			addPhotoFrame.setOnClickListener(new DialogConfirmClickListener(
					this, popWindow));
		} else {
			RelativeLayout addPhotoFrame = (RelativeLayout) viewGroup
					.findViewById(R.id.addphoto_cloud_album);
			addPhotoFrame.setVisibility(View.GONE);
			View view = viewGroup.findViewById(R.id.line_sec);

		}

		popWindow.showAsDropDown(getMenuBar(), 0, 0);
		animateBottomBar(true);
	}

	/**
	 * Animates the camera button and records the state in bottomBarHidden; clearAnimation first
	 * stops any animation still running.
	 */
	public void animateBottomBar(boolean show) {

		takePhotoButton.clearAnimation();
		if (show == true) {
			takePhotoButton.startAnimation(showAnimation);
			bottomBarHidden = false;
		} else {
			takePhotoButton.startAnimation(hideAnimation);
			bottomBarHidden = true;
		}
	}

	@Override
	protected boolean isUploadOk(HttpRequester requester,
			HashMap<String, Object> params) {
		byte[] response = null;

		String url = buildUploadUrl(params);

		// Network errors are only printed and leave response null; success means the parsed reply
		// holds at least one picture.
		try {
			response = requester.get(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		XmlParser<UserPictureHandler> parser = new XmlParser<>();
		UserPictureHandler eventHandler = parser.parse(
				new UserPictureHandler(), response);
		ArrayList<Marker> markerList = eventHandler.getPictures();
		return markerList != null && markerList.size() > 0;
	}

	@Override
	protected ArrayList<PhotoInfo> parseAlbumItems(byte[] response) {
		AlbumListHandler handler = (AlbumListHandler) new XmlParser<>().parse(
				new AlbumListHandler(), response);
		// 获取解析后的结果集合
		return handler.getAlbums();
	}

	/**
	 * Opens the photo viewer at position with the same user, album and role extras; photocount is
	 * the adapter's selectedPhotoIndex.
	 */
	protected void openPhotoPage(int position) {
		Intent intent = new Intent(this, NewPhotoAlbumActivity.class);
		intent.putExtra("selectedposition", position);
		intent.putExtra("groupIDEncrypted", groupIdEncrypted);
		intent.putExtra("phototype", photoType);
		intent.putExtra("userid", getFirstIndex());
		intent.putExtra("albumid", getSecondIndex());
		intent.putExtra("wostatue", woStatus);
		intent.putExtra("photocount", adapter.getSelectedPhotoIndex());
		startActivity(intent);
	}

	/**
	 * Returns false only for woStatus 1 with photoType 0; for woStatus 1 with any other type it
	 * also hides the camera button.
	 */
	protected boolean isBottomHidden() {
		boolean hidden = true;

		if (woStatus == 1 && getPhotoType() == 0) {
			hidden = false;
		} else if (woStatus == 1) {
			takePhotoButton.setVisibility(View.INVISIBLE);
		} else if (getPhotoType() != 3 && getPhotoType() == 4) {

		}

		return hidden;
	}

	/**
	 * Returns the same value as isBottomHidden, without touching the camera button.
	 */
	protected boolean isAddPhotoVisible() {

		boolean hidden = true;

		if (woStatus == 1 && getPhotoType() == 0) {
			hidden = false;
		} else if (woStatus != 1 && getPhotoType() != 3
				&& getPhotoType() == 4) {

		}

		return hidden;
	}

	/**
	 * One class serves back, move, delete and add-album; each button gets its own instance and the
	 * view id picks the action.
	 */
	public class BottomBarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photoalbum_back:
				PhotoAlbumAllActivity2.this.handleBack();
				break;
			case R.id.photoalbum_bottom_move:
				PhotoAlbumAllActivity2.this.refresh();
				break;
			case R.id.photoalbum_bottom_delete:
				PhotoAlbumAllActivity2.this.loadData();
				break;
			case R.id.photoalbum_addalbum:
				PhotoAlbumAllActivity2.this.showCreateAlbumDialog();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * getView creates one per cell frame with the row position and view type; the view id gives
	 * the column, and the cell index is rowIndex * 3 + column.
	 */
	public class AlbumItemClickListener implements View.OnClickListener {

		private int rowIndex = -1;
		private int itemType = -1;

		public AlbumItemClickListener(int index, int type) {
			rowIndex = index;
			itemType = type;
		}

		@Override
		public void onClick(View v) {

			int colIndex;
			PhotoInfo photo = null;
			AlbumHolder holder = null;
			UserPhotoAlbumEntity userAlbum = null;

			switch (v.getId()) {
			case R.id.photoalbum_listitem_1:
				colIndex = 0;
				break;
			case R.id.photoalbum_listitem_2:
				colIndex = 1;
				break;
			case R.id.photoalbum_listitem_3:
				colIndex = 2;
				break;
			default:
				return;
			}

			if (itemType == 0) {
				// The row view is looked up by its tag, which must equal the row position for the
				// lookup to succeed.
				View listItemView = listView.findViewWithTag(rowIndex);

				if (listItemView instanceof PhotoAlbumListItemView) {
					PhotoAlbumListItemView nestedItemView = (PhotoAlbumListItemView) listItemView;
					holder = nestedItemView.getEntity(colIndex);
					if (holder != null) {
						// Trace: a long press on cell 4 sets lastSelectedPosition 4 with one item
						// selected. A tap on 4 then exits selection through handleBack. A tap on 5
						// instead sets the marker to 5 with lastSelectedIndex 2 and toggles 5; a
						// later tap with 2 selected moves the marker to that cell.
						if (selectionMode == 1) {
							if (selectedPhotoList != null
									&& lastSelectedIndex >= selectedPhotoList
											.size()) {
								lastSelectedPosition = rowIndex * 3
										+ colIndex;
								lastSelectedIndex = selectedPhotoList.size() - 1;
							}

							if ((rowIndex * 3 + colIndex) == lastSelectedPosition
									&& selectedPhotoList != null
									&& selectedPhotoList.size() == 1
									&& nestedItemView
											.getItemVisibility(colIndex) == View.VISIBLE) {
								handleBack();
								lastSelectedPosition = -1;
								lastSelectedIndex = 0;

							} else {

								if (selectedPhotoList != null
										&& lastSelectedIndex < selectedPhotoList
												.size()) {
									lastSelectedPosition = rowIndex * 3
											+ colIndex;
									lastSelectedIndex = selectedPhotoList
											.size() + 1;
								}

								// A visible marker means the cell is selected, so it is removed;
								// otherwise it is added. The check mark follows the result, so a
								// rejected mixed-kind add stays unmarked.
								if (nestedItemView
										.getItemVisibility(colIndex) == View.VISIBLE) {
									if (removeSelection(holder)) {
										nestedItemView.setItemSelected(
												colIndex, false);
									} else {
										nestedItemView.setItemSelected(
												colIndex, true);
									}
								} else {
									if (addSelection(holder)) {
										nestedItemView.setItemSelected(
												colIndex, true);
									} else {
										nestedItemView.setItemSelected(
												colIndex, false);
									}

								}

								int selectedSize = 0;
								if (selectedPhotoList != null) {
									selectedSize = selectedPhotoList.size();
								}

								// %2d pads both numbers to two characters. Example: 3 of 12 gives
								// " 3/12"; with no adapter only the raw count is shown.
								String title = selectedSize == 0 ? "请点击选择图片或相册"
										: "已选择 "
												+ (adapter == null ? selectedSize
														: String.format(
																"%2d/%2d",
																selectedSize,
																adapter.getSelectedAlbumIndex()));

								setTitle(title);

							}
						} else if (selectionMode == 0) {
							if (holder.getType() == 0) {
								if ((photo = holder.getPhotoInfo()) != null) {
									int id = photo.getHeight();
									String name = photo.getThumbUrl();
									openAlbum(id, name);
								}
							} else if (holder.getType() == 1) {
								if ((userAlbum = holder.getAlbum()) != null) {

									if (selectedIndexes != null) {
										selectedIndexes.clear();
									} else {
										selectedIndexes = new ArrayList<Integer>();
									}

									selectedIndexes
											.add(getSecondIndex());

									if (photoList != null) {
										imageCache.copyExcluding(photoList,
												selectedIndexes);
									} else {
										imageCache.copyAudioExcluding(
												adapter == null ? null
														: adapter.getItems(),
												selectedIndexes);
									}

									AlbumCache.loadAlbums(adapter == null ? null
											: adapter.getItems());

									int pos = AlbumCache
											.indexOfAlbum(userAlbum.getSortOrder());

									openPhotoPage(pos);
								}
							}
						}
					}
				}
			}

		}

	}

	/**
	 * Long press on a cell; it enters selection mode with that cell selected. It always returns
	 * true, so no click follows the long press.
	 */
	public class AlbumItemLongClickListener implements View.OnLongClickListener {

		private int rowIndex = -1;
		private int itemType = -1;

		public AlbumItemLongClickListener(int index, int type) {
			rowIndex = index;
			itemType = type;
		}

		@Override
		public boolean onLongClick(View v) {
			int colIndex = -1;
			AlbumHolder holder = null;

			// The switch falls through to count the column: listitem_3 sets 0 and then adds 1
			// twice to reach 2; listitem_2 goes from -1 to 1; listitem_1 goes from -1 to 0.
			switch (v.getId()) {
			case R.id.photoalbum_listitem_3:
				colIndex = 0;
			case R.id.photoalbum_listitem_2:
				colIndex++;
			case R.id.photoalbum_listitem_1:
				colIndex++;
				if (itemType == 0) {
					View listItemView = listView.findViewWithTag(rowIndex);
					if (listItemView == null) {
						break;
					}

					if (listItemView instanceof PhotoAlbumListItemView) {
						holder = ((PhotoAlbumListItemView) listItemView)
								.getEntity(colIndex);
						// Starts selection only when not already selecting and
						// isLongPressSelectable allows the item; then the bottom bar is shown, the
						// camera hidden and cloud album turned off.
						if (holder != null && selectionMode != 1
								&& isLongPressSelectable(holder)) {
							selectionMode = 1;

							if (selectionMode == 1) {
								bottomBar.setVisibility(View.VISIBLE);
								showCloudAlbum = false;
								takePhotoButton.clearAnimation();
								takePhotoButton.setVisibility(View.INVISIBLE);

								if (addSelection(holder)) {
									((PhotoAlbumListItemView) listItemView)
											.setItemSelected(colIndex, true);
								} else {
									((PhotoAlbumListItemView) listItemView)
											.setItemSelected(colIndex, false);
								}

								// Recording the cell lets a second tap on it, while it is the only
								// selection, leave selection mode.
								lastSelectedPosition = rowIndex * 3
										+ colIndex;

								int selectedSize = 0;
								if (selectedPhotoList != null) {
									selectedSize = selectedPhotoList.size();
								}

								String title = selectedSize == 0 ? "请点击选择图片或相册"
										: "已选择 "
												+ (adapter == null ? selectedSize
														: String.format(
																"%2d/%2d",
																selectedSize,
																adapter.getSelectedAlbumIndex()));

								applyLightTopbar();
								setTitle(title);
							}
						}
					}
				}
				break;
			default:
				break;
			}

			return true;
		}

	}

	/**
	 * Lays albumItems out three cells per grid row. getItem returns null, so callers read items
	 * through getAlbumItem or getItems.
	 */
	public class AlbumGridAdapter extends BaseAdapter {
		/** The number of items on the server, from the album list reply. */
		private int totalCount;

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public void setSelectedAlbumIndex(int index) {
			selectedAlbumIndex = index;
		}

		public int getSelectedAlbumIndex() {
			return selectedAlbumIndex;
		}

		public void setSelectedPhotoIndex(int position) {
			selectedPhotoIndex = position;
		}

		public int getSelectedPhotoIndex() {
			return selectedPhotoIndex;
		}

		/**
		 * Appends and notifies the grid; a null list leaves the data unchanged and does not
		 * notify. Returns the new total.
		 */
		public int addItems(ArrayList<AlbumHolder> itemList) {
			if (albumItems == null) {
				albumItems = new ArrayList<AlbumHolder>();
			}

			// 如果为空，则不刷新数据
			if (itemList == null) {
				return albumItems.size();
			} else {
				albumItems.addAll(itemList);
				notifyDataSetChanged();
				return albumItems.size();
			}
		}

		/**
		 * Does not notify the grid, so the caller must call notifyDataSetChanged.
		 */
		public void clearItems() {
			if (albumItems != null) {
				albumItems.clear();
			} else {
				albumItems = new ArrayList<AlbumHolder>();
			}
		}

		public int getDataSize() {
			return albumItems == null ? 0 : albumItems.size();
		}

		public ArrayList<AlbumHolder> getItems() {
			return albumItems;
		}

		/**
		 * Returns null for any index outside the loaded list instead of throwing.
		 */
		public AlbumHolder getAlbumItem(int index) {
			if (albumItems == null || index < 0
					|| (albumItems != null && index >= albumItems.size())) {
				return null;
			} else {
				return albumItems.get(index);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Rows are rounded up: 7 items give (7 + 2) / 3 = 3 rows, and 0 items give 0.
		 */
		@Override
		public int getCount() {
			if (albumItems == null) {
				albumItems = new ArrayList<AlbumHolder>();
			}

			// 每行显示3张图片
			return (albumItems.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);

			switch (viewType) {
			case 0:
				PhotoAlbumListItemView itemView = null;

				// A recycled row is reused only if it is a PhotoAlbumListItemView; otherwise a new
				// row is inflated.
				if (convertView != null
						&& convertView instanceof PhotoAlbumListItemView) {
					itemView = (PhotoAlbumListItemView) convertView;
					convertView = itemView;
				} else {
					convertView = itemView = (PhotoAlbumListItemView) LayoutInflater
							.from(PhotoAlbumAllActivity2.this).inflate(
									R.layout.photoalbum_all_listitem, null);

				}

				// The row is bound together with selectedPhotoList, so recycled rows show the
				// current check marks.
				itemView.bindRow(albumItems, position, selectedPhotoList);

				int count = albumItems.size();

				for (int i = 0; i < 3; i++) {
					FrameLayout layout = itemView.getFrame(i);

					if (layout != null) {
						layout.setOnClickListener(new AlbumItemClickListener(
								position, viewType));

						// Long click is attached only to cells that hold an item and pass
						// isSelectable; the last row can have empty frames.
						if ((position * 3 + i) < count
								&& isSelectable(albumItems.get(position * 3 + i))) {
							layout.setOnLongClickListener(new AlbumItemLongClickListener(
									position, viewType));
						}
					}
				}
				break;

			default:
				break;
			}

			return convertView;
		}
	}

	/**
	 * "BC_Update_PhotoAlbum" reloads the album list, and "UPDATEPHOTOALBUMDATALIST" calls
	 * refreshPhotoList, which only acts when more photos are counted than cached.
	 */
	public class AlbumUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action != null) {
				if ("BC_Update_PhotoAlbum".equals(action)) {
					refreshAlbumList();
				}
				if (action.equals("UPDATEPHOTOALBUMDATALIST")) {
					refreshPhotoList();
				}
			}
		}
	}

}
