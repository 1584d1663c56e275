/*
 * Shows the photos held in AlbumCache in a swipeable ViewPager and lets the user act on the
 * current one from a bottom panel. setupContent reads the intent extras, inflates the panel, shows
 * or hides its buttons by photo type and view mode, and installs PhotoPagerAdapter, which builds
 * one ImageView per thumbnail URL, keeps it in imageViews and fills it through Volley's
 * ImageLoader. Each action turns the current entry into a service page, a method and a query
 * string. It sends them with ServiceRequest to PhotoAlbumResponseHandler, together with a flag
 * naming the action, and shows a CommonPopupWindow while the request runs. onDestroy empties the
 * views, evicts their cache entries and detaches listeners.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyPermissionChecker;
import com.pelmezo.ktvdaren.activities.family.FamilyRole;
import com.pelmezo.ktvdaren.popup.AlbumPopupBase;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.AlbumCache;
import com.pelmezo.ktvdaren.util.ItemCache;
import com.pelmezo.ktvdarenlib.XMLHandler.AlbumListHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewPhotoAlbumActivity extends BasicImageViewerAty {

    /**
     * Total photo count from the "photocount" extra; it is the right-hand number of the title and
     * is not tied to AlbumCache.size().
     */
    public int photoCount;
    protected FamilyPermissionChecker permissionChecker;
    String groupIdEncrypted;
	/**
	 * Page to open first, from the "selectedposition" extra; setupContent resets it to 0 when it
	 * is past the end of AlbumCache.
	 */
	protected int selectedPosition;
	private LoadingDialog progressDialog;
	/**
	 * Index into AlbumCache of the page the panel actions apply to; setupContent starts it at
	 * selectedPosition.
	 */
	public int currentItem = 0;

	/**
	 * Page views keyed by thumbnail URL, so pages whose thumbnails share a URL share one
	 * ImageView; set to null in onDestroy.
	 */
	HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
    /**
     * Progress popup of the latest action; showLoading replaces it on each call.
     */
    public CommonPopupWindow loadingDialog = null;
    /**
     * Volley containers from loadImage, one added per call.
     */
    ArrayList<com.android.volley.toolbox.ImageLoader.ImageContainer> volleyRequests = new ArrayList<com.android.volley.toolbox.ImageLoader.ImageContainer>();

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.forceDismiss();
            loadingDialog = null;
        }
		// Drops each page's bitmap from its view and evicts its URL from the shared image cache,
		// then empties the map; the bitmaps are not recycled here, unlike in releaseBitmap.
		if (imageViews != null) {
			for (String key : imageViews.keySet()) {
				if (imageViews.get(key) != null) {
					imageViews.get(key).setImageBitmap(null);
					NetworkManager.getInstance().getImageCache().remove(key);
				}
			}
			imageViews.clear();
			imageViews = null;
		}
		// The listeners are non-static inner classes holding the activity, so detaching them stops
		// the views from referencing it after destruction.
		if (headSetView != null) {
			headSetView.setOnClickListener(null);
		}
		if (themeSetView != null) {
			themeSetView.setOnClickListener(null);
		}
        if (musicBgSetView != null) {
            musicBgSetView.setOnClickListener(null);
        }
		if (moveSetView != null) {
			moveSetView.setOnClickListener(null);
		}
		if (deleteSetView != null) {
			deleteSetView.setOnClickListener(null);
		}
        if (bottomPanel != null) {
            bottomPanel.setOnClickListener(null);
        }
        if (topBar != null) {
            topBar.setOnClickListener(null);
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
		super.onDestroy();
	}

    protected TextView headSetView;
    protected TextView themeSetView;
    protected TextView musicBgSetView;
    protected TextView moveSetView;
    protected TextView deleteSetView;

    /**
     * Chooses which panel buttons appear: 0 theme, 1 head, 2 music background, 3 no panel, 4 theme
     * only with its own listener; -1 remains only without an intent, since the extra defaults to
     * 0.
     */
    protected int photoType = -1;
    /**
     * The "wostatue" extra defaults to 1, which gives view mode 1; any other value gives view mode
     * 0.
     */
    protected int woStatus = 1;

	@Override
	protected void setupContent() {

		Intent intent = getIntent();
		if (intent != null) {
            groupIdEncrypted = intent.getStringExtra("groupIDEncrypted");
			selectedPosition = intent.getIntExtra("selectedposition", 0);
			photoType = intent.getIntExtra("phototype", 0);
            // The "albumid" extra becomes the saved position and "userid" the current position;
            // later getSavedPosition serves as the album id and getCurrentPosition as the UserId
            // in queries.
            int savedPosition = intent.getIntExtra("albumid", 0);
            int currentPosition = intent.getIntExtra("userid", 0);
            setSavedPosition(savedPosition);
            setCurrentPosition(currentPosition);
		    woStatus = intent.getIntExtra("wostatue", 1);
            photoCount = intent.getIntExtra("photocount", 0);
            Log.d("NewPhotoAlbumActivityLOG", "photoCount = " + photoCount);
		}
		
		ViewGroup bottomPanelView;
		LayoutInflater inflater = LayoutInflater.from(this);
		bottomPanelView = (ViewGroup) inflater.inflate(
				R.layout.new_photoalbum_activity, null);
		// Each panel button gets its own ActionClickListener, which dispatches on the clicked
		// view's id.
		headSetView = (TextView) bottomPanelView
				.findViewById(R.id.new_photoalbum_head_set);
		headSetView.setOnClickListener(new ActionClickListener());

		themeSetView = (TextView) bottomPanelView
				.findViewById(R.id.new_photoalbum_theme_set);
		themeSetView.setOnClickListener(new ActionClickListener());

        musicBgSetView = (TextView) bottomPanelView
                .findViewById(R.id.new_photoalbum_musicbg_set);
        musicBgSetView.setOnClickListener(new ActionClickListener());
		
		moveSetView = (TextView) bottomPanelView
				.findViewById(R.id.new_photoalbum_move_set);
		moveSetView.setOnClickListener(new ActionClickListener());
		deleteSetView = (TextView) bottomPanelView
				.findViewById(R.id.new_photoalbum_delete_set);
		deleteSetView.setOnClickListener(new ActionClickListener());

		// Buttons not named in a case keep their layout visibility; type 3 and unknown values
		// change nothing here.
		switch (photoType) {
		case 0:
			headSetView.setVisibility(View.GONE);
            musicBgSetView.setVisibility(View.GONE);
			themeSetView.setVisibility(View.VISIBLE);
			break;
		case 1:
			themeSetView.setVisibility(View.GONE);
            musicBgSetView.setVisibility(View.GONE);
			headSetView.setVisibility(View.VISIBLE);
			break;
		case 2:
			themeSetView.setVisibility(View.GONE);
			headSetView.setVisibility(View.GONE);
            musicBgSetView.setVisibility(View.VISIBLE);
			break;
		case 4:
			moveSetView.setVisibility(View.GONE);
			deleteSetView.setVisibility(View.GONE);
			headSetView.setVisibility(View.GONE);
            musicBgSetView.setVisibility(View.GONE);
			themeSetView.setVisibility(View.VISIBLE);
			themeSetView.setText("设置房间主题");
			break;
		default:
			break;
		}

		topBar.setOnClickListener(new ActionClickListener());
		topBar.setVisibility(View.VISIBLE);

		// Type 3 hides the panel and type 4 always shows it; every other type shows it only in
		// view mode 1, so with a woStatus other than 1 the panel is never added.
		if (photoType == 3) {
			bottomPanel.setVisibility(View.GONE);
		} else if (photoType == 4) {
			bottomPanel.addView(bottomPanelView, 1);
			bottomPanel.setVisibility(View.VISIBLE);
			bottomPanel.setOnClickListener(new ActionClickListener());
			// Set after the theme button's ActionClickListener, so it replaces it: with type 4 the
			// theme button applies the album cover through SetThemeImageTask instead of calling
			// changeTheme.
			themeSetView.setOnClickListener(new ThemeClickListener());
		} else {

			if (getViewMode() == 1) {
				bottomPanel.addView(bottomPanelView, 1);
				bottomPanel.setVisibility(View.VISIBLE);
				bottomPanel.setOnClickListener(new ActionClickListener());
			}
		}
		
		// With 3 cached entries, a position of 5 becomes 0. The title's %2d pads to two
		// characters, so position 0 of 12 photos reads " 1 / 12".
		selectedPosition = selectedPosition >= AlbumCache.size() ? 0: selectedPosition;
		// 更新窗口标题
		titleView.setText(String.format("%2d / %2d", selectedPosition + 1,photoCount));

		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(selectedPosition);
		currentItem = selectedPosition;
		// Installed after setCurrentItem, so the initial selection does not pass through this
		// listener; currentItem is set by hand just before for that reason.
		viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this));

	}

	/**
	 * Sends the current entry's cover path as the theme image; an entry with no cover, or an empty
	 * one, returns before any progress is shown.
	 */
	private class ThemeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.new_photoalbum_theme_set:
				UserPhotoAlbumEntity album = AlbumCache.get(currentItem);
				if (album != null) {

					ImageSource cover = album
							.getCoverPath();
					if (cover == null || cover.toString().equals("")) {
						return;
					}
					showProgress("正在设置主题图");
					setThemeImage(cover.toString());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates the LoadingDialog from the base context once and reuses it; a null message keeps the
	 * earlier text.
	 */
	private void showProgress(String message) {

		if (progressDialog == null) {

			progressDialog = LoadingDialog.create(getBaseContext());
		}

		if (message != null) {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * Dismisses the theme progress dialog if showProgress ever created it; otherwise does nothing.
	 */
	final void bindViews() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * 设置房间主题背景
	 * 
	 * @param url
	 */
	private void setThemeImage(String url) {

		// The URL goes both to the task's constructor and to execute.
		SetThemeImageTask task = new SetThemeImageTask(this, url);
		task.execute(url);
	}

	/** The album the photos are shown from; the viewer keeps its id as the saved position. */
	final int getCurrentAlbumId() {
		return getSavedPosition();
	}

	@Override
	protected int getViewMode() {
		// woStatus 1 gives 1; any other value gives 0.
		return (woStatus != 1) ? 0 : 1;
	}

	public class ActionClickListener implements View.OnClickListener {
		final NewPhotoAlbumActivity activity = NewPhotoAlbumActivity.this;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.more_goback:
				finish();
				break;
			
			case R.id.new_photoalbum_head_set:
				changeHead(currentItem);
				break;
			case R.id.new_photoalbum_theme_set:
				changeTheme(currentItem);
				break;
			case R.id.new_photoalbum_move_set:
				// The move candidates exclude the album currently open; the callback is told
				// whether the saved album id is non-zero.
				movableAlbums = filterAlbums(albumCache.getItems(),getSavedPosition());
				moveDialog = new AlbumSpinnerCallback(this,
						NewPhotoAlbumActivity.this, getSavedPosition() != 0,
						movableAlbums);
				break;
			case R.id.new_photoalbum_delete_set:
					Log.d("NewPhotoAlbumActivityLOG","delete currentItem = " + currentItem);
					// Builds a confirmation popup docked at the bottom, full width (-1 is
					// MATCH_PARENT) and as tall as its content (-2 is WRAP_CONTENT); both buttons
					// get the popup so their listeners can close it.
					LayoutInflater inflater = (LayoutInflater) LayoutInflater
							.from(NewPhotoAlbumActivity.this);
					LinearLayout loginMenu = (LinearLayout) inflater.inflate(
							R.layout.zuopin_delete_popup, null);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							-1, -2, Gravity.BOTTOM);

					final AnimatedPopup pop = new AnimatedPopup(
							NewPhotoAlbumActivity.this, loginMenu, param,
							R.anim.trans_up_in, R.anim.trans_down_out);
					((TextView)loginMenu.findViewById(R.id.zuopin_title)).setText("删除图片");
					((TextView)loginMenu.findViewById(R.id.zuopin_delete_text)).setText("您是否确定删除该图片");
					Button ok = (Button) loginMenu.findViewById(R.id.zuopin_bttn_delete);
					ok.setOnClickListener(new DismissRefreshClickListener(this, pop));
					
					Button cancel = (Button) loginMenu
							.findViewById(R.id.zuopin_bttn_cancel);
					cancel.setOnClickListener(new DismissClickListener2(this, pop));
					pop.showAtLocation(NewPhotoAlbumActivity.this.getWindow()
							.getDecorView(), Gravity.CENTER, 0, 0);
				
				break;

			default:
                break;
			}
		}
	}

	/**
	 * Sends the entry's sort order as the picture id, with position -1 and flag 0.
	 */
	protected void changeTheme(int position) {

		UserPhotoAlbumEntity item = AlbumCache.get(position);
		if (item != null) {

			Object[] args = new Object[] { item.getSortOrder() };
			String[] params = buildSetThemeParams(args);
			if (params != null) {
				requestPhotoService(params[0], params[1], params[2], -1, 0);

				// 显示进度窗口
				showLoading("主题切换中，请稍后！",500,0,false,null);
			}

		}
	}

	/**
	 * Same request as buildSetThemeParams but with Type=1; current position 42 and picture 7 give
	 * "UserID=42&SongID=0&PictureID=7&Type=1".
	 */
	protected String[] buildSetHeadParams(Object... args) {

		String[] ret = new String[3];
		int pictureID = (Integer) args[0];
		ret[0] = "UserService.aspx";
		ret[1] = "updateuserpicture";
		ret[2] = "UserID=" + getCurrentPosition() + "&SongID=0&PictureID="
				+ pictureID + "&Type=1";
		return ret;
	}

	/**
	 * Mirrors changeTheme, using the head request and flag 1.
	 */
	protected void changeHead(int position) {

		UserPhotoAlbumEntity item = AlbumCache.get(position);
		if (item != null) {

			Object[] args = new Object[] { item.getSortOrder() };
			String[] params = buildSetHeadParams(args);
			if (params != null) {
				requestPhotoService(params[0], params[1], params[2], -1, 1);

				// 显示进度窗口
				showLoading("头像切换中，请稍后！",500,0,false,null);
			}

		}
	}

	protected String[] buildSetThemeParams(Object... args) {

		String[] ret = new String[3];
		int pictureID = (Integer) args[0];
		ret[0] = "UserService.aspx";
		ret[1] = "updateuserpicture";
		ret[2] = "UserID=" + getCurrentPosition() + "&SongID=0&PictureID="
				+ pictureID + "&Type=0";
		return ret;
	}
	
	/**
	 * Uses position -1 and flag 4; the name is URL-encoded by buildAddAlbumParams.
	 */
	void createAlbum(String name) {
		/**
		 * 添加相册
		 */
		String[] params = buildAddAlbumParams(name);
		if (params != null) {
			requestPhotoService(params[0], params[1], params[2], -1, 4);

			// 显示进度窗口
			showLoading("正在创建相册，请稍后！",500,0,false,null);
		}
	}

	protected String[] buildAddAlbumParams(String name) {

		//PhotoService.aspx?UserId=[%s]&AlbumName=[%s]&AlbumDesc=[%s]&AlbumType=[%s]&VisibleType=[%s]&Question=[%s]&Answer=[%s]
		String[] ret = new String[3];
		ret[0] = "PhotoService.aspx";
		ret[1] = "addalbum";
		// Every Java platform supports UTF-8, so the catch is not expected to run; if it did,
		// ret[2] would stay null. "My Album" encodes to "My+Album".
		try {
			ret[2] = "UserId=" + getCurrentPosition() + "&AlbumName=" + URLEncoder.encode(name, "UTF-8") + "&AlbumDesc=&AlbumType=1&VisibleType=1&Question=&Answer=";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Unlike the other builders, takes the user id as an argument; 42 gives "UserId=42".
	 */
	protected String[] buildAlbumListParams(int userId) {
		return new String[] { "PhotoService.aspx", "getalbumnameandid", "UserId=" + userId };
	}

	/**
	 * photoPosition indexes AlbumCache and is also handed to the response handler as the position,
	 * with flag 3.
	 */
	void movePhoto(int oldAlbumPosition, int newAlbumPosition,
			int photoPosition) {

		UserPhotoAlbumEntity item = AlbumCache.get(photoPosition);
		if (item != null) {
			int photoID = item.getSortOrder();
			// The argument order (old, new, photo) must match the args indexes read in
			// buildMoveParams.
			String[] params = buildMoveParams(oldAlbumPosition,
					newAlbumPosition, photoID);
			if (params != null) {
				requestPhotoService(params[0], params[1], params[2],
						photoPosition, 3);

				// 显示进度窗口
				showLoading("相片移动中，请稍后！",500,0,false,null);
			}

		}
	}
	
	/**
	 * Each call replaces loadingDialog: the earlier popup is asked to close through
	 * scheduleTryDismiss, and a new one is built and shown.
	 */
	private void showLoading(String msg,int sec,int type,boolean canCancel,CommonPopupWindow.OnDisposeListener listenr) {
		if (loadingDialog != null) {
			loadingDialog.scheduleTryDismiss();
		}
		loadingDialog = new CommonPopupWindow(this);
		loadingDialog.showFor(msg,500,0,false,null);
		
		if (loadingDialog != null) {
			startLoading(loadingDialog);
			loadingDialog.showNow();
		}
    }
	
	private void startLoading(final CommonPopupWindow dialog) {
		if (dialog != null) {
			// PhotoOperationCallback becomes the popup's dispose listener.
			dialog.setOnDisposeListener(new PhotoOperationCallback(this));
			dialog.showNow();
		}
	}
	protected String[] buildMoveParams(Object... args) {
		//PhotoService.aspx?UserId=[%s]&AlbumId=[%s]&OldAlbumId=[%s]&PhotoIds=[%s]
		String[] ret = new String[3];
		int oldAlbumID = (Integer) args[0];
		int newAlbumID = (Integer) args[1];
		int photoID = (Integer) args[2];
		ret[0] = "PhotoService.aspx";
		ret[1] = "movephototoalbum";
		// The new album goes in AlbumId and the old one in OldAlbumId; old 3, new 5 and photo 9
		// give "...&AlbumId=5&OldAlbumId=3&PhotoIds=9".
		ret[2] = "UserId=" + getCurrentPosition() + "&AlbumId=" + newAlbumID
				+ "&OldAlbumId=" + oldAlbumID + "&PhotoIds=" + photoID;

		return ret;
	}

	/**
	 * 删除相片动作
	 * @param position
	 */
	final void deletePhoto(int position) {

		UserPhotoAlbumEntity item = AlbumCache.get(position);
		if (item != null) {
			Object[] args = new Object[] { item.getSortOrder() };
			String[] params = buildDeleteParams(args);
			if (params != null) {
				// Flag 2, with the page position passed through to the handler.
				requestPhotoService(params[0], params[1], params[2], position,
						2);

				// 显示进度窗口
				showLoading("相片删除中，请稍后！",500,0,false,null);
			}

		}
	}

	protected String[] buildDeleteParams(Object... args) {
		String[] ret = new String[3];
		int photoID = (Integer) args[0];
		ret[0] = "PhotoService.aspx";
		ret[1] = "deletepicture";
		// Only the picture id is sent; 9 gives "PictureID=9".
		ret[2] = "PictureID=" + photoID;
		return ret;
	}

	private void requestPhotoService(String serviceName, String method,
			String parameters, int position, int flag) {

		// The position travels in the request's Object array, and the flag tells
		// PhotoAlbumResponseHandler which action the reply belongs to: 0 theme, 1 head, 2 delete,
		// 3 move, 4 create album.
		new ServiceRequest(serviceName, method, parameters,
				new Object[] { position })
				.execute(new PhotoAlbumResponseHandler(
						this, flag));
	}

	void requestAlbumService(String serviceName, String method,
			String parameters) {

		// Sends no extra data; the reply goes to AlbumListCallback.
		new ServiceRequest(serviceName, method, parameters, new Object[0])
				.execute(new AlbumListCallback(this));

	}

	/**
	 * Recycles the cached bitmap for a URL and evicts it; any ImageView still showing it must be
	 * cleared first, because drawing a recycled Bitmap throws.
	 */
	void releaseBitmap(String key) {

		Bitmap bitmap = NetworkManager.getInstance().getImageCache().getBitmap(key);
		if (bitmap != null) {
			bitmap.recycle();
		}
		NetworkManager.getInstance().getImageCache().remove(key);

	}

    class PhotoClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if (chromeVisible) {
				showChrome();
			}
			else {
				hideChrome();
			}
		}
	}
	
    /**
     * 加载相册封面图
     * 
     * @param urlString
     * @param selectedPosition
     */
	public void loadImage(String urlString, final int selectedPosition) {

		AlbumCoverImageListener listener = new AlbumCoverImageListener(
				NewPhotoAlbumActivity.this, urlString);

		// 使用Volley框架，异步加载图片
		com.android.volley.toolbox.ImageLoader.ImageContainer container = NetworkManager.getInstance().getImageLoader().get(urlString, listener);
        // The list is recreated when null before the container is added.
        if (volleyRequests == null) {
            volleyRequests = new ArrayList<com.android.volley.toolbox.ImageLoader.ImageContainer>();
        }
        volleyRequests.add(container);
	}

	String getAlbumUrl(UserPhotoAlbumEntity item) {

		// An entry without a thumbnail gives "", which the adapter treats as having no page view.
		ImageSource url = item.getThumbPath();
		return url == null ? "" : url.getFullUrl();

	}
	
	/**
	 * Returns a new list of the entries whose getHeight() differs from selected, in their order;
	 * selected 5 drops every entry with getHeight() 5, and the input list is left untouched.
	 */
	protected ArrayList<PhotoInfo> filterAlbums(ArrayList<PhotoInfo> item,int selected) {

        int size = item.size();

        ArrayList<PhotoInfo> ret = new ArrayList<PhotoInfo>(10);
        for (int i = 0; i < size; i++) {

            if (item.get(i).getHeight() != selected) {
                ret.add(item.get(i));
            }
        }
        return ret;
    }

    protected void parseAlbums(List<PhotoInfo> albums, byte[] data) {
        // Parses the XML bytes with AlbumListHandler and appends the albums, so the given list
        // keeps what it already held.
        XmlParser parser = new XmlParser();
        AlbumListHandler handler = (AlbumListHandler) parser.parse(new AlbumListHandler(), data);
        albums.addAll(handler.getAlbums());
    }

    AlbumPopupBase moveDialog = null;
    /**
     * Shared ItemCache instance that supplies the albums offered by the move dialog.
     */
    protected ItemCache albumCache = ItemCache.getInstance();
    protected FamilyRole albumDialog = null;
    ArrayList<PhotoInfo> movableAlbums;
    
    /**
     * Each page's object is its ImageView itself, which is why isViewFromObject can compare
     * identity.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {

		    Log.d("NewPhotoAlbumActivityLOG","destroyItem=" + position);
			((ViewPager) container).removeView((View) object);
			UserPhotoAlbumEntity item = AlbumCache.get(position);
			if (item != null) {
				// Keyed by thumbnail URL, the same key instantiateItem uses for imageViews.
				String key = getAlbumUrl(item);
				// An empty key means instantiateItem made no view for this page, so there is
				// nothing to release.
				if (key.trim().equals("")) {

					return;
				}

				// The view stays in imageViews for reuse; its image is cleared before
				// releaseBitmap recycles the bitmap it may be drawing.
				if (imageViews != null && imageViews.containsKey(key)) {
					ImageView view = imageViews.get(key);
					if (view != null) {
						view.setImageBitmap(null);
					}
				}
				releaseBitmap(key);
			}

		}

		@Override
		public int getCount() {

			// Page count follows AlbumCache, not photoCount.
			return AlbumCache.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			Log.d("NewPhotoAlbumActivityLOG", "instantiateItem = " + position);
			UserPhotoAlbumEntity item = AlbumCache.get(position);
			if (item != null) {
				String key = getAlbumUrl(item);
				if (key == null || key.trim().equals("")) {

					return null;
				}

				// Reuses the view stored for this URL but clears its old image; a missing or null
				// entry gets a new transparent, centre-fit ImageView whose taps go to
				// PhotoClickListener.
				if (imageViews.containsKey(key)) {
					if (imageViews.get(key) != null) {
						imageViews.get(key).setImageBitmap(null);
					} else {
						ImageView imageView = new ImageView(
								NewPhotoAlbumActivity.this);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView.setBackgroundColor(0x00000000);
						imageView.setImageBitmap(null);
						imageView.setOnClickListener(new PhotoClickListener());
						imageViews.put(key, imageView);
					}
				} else {
					ImageView imageView = new ImageView(
							NewPhotoAlbumActivity.this);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setBackgroundColor(0x00000000);
					imageView.setImageBitmap(null);
					imageView.setOnClickListener(new PhotoClickListener());
					imageViews.put(key, imageView);
				}

				// Starts a Volley load each time the page is instantiated. The view is then
				// removed from the pager, in case it is still attached, because adding a view that
				// already has a parent throws. Finally it is inserted at index 0, filling the
				// pager.
				loadImage(key, position);

				((ViewPager) container).removeView(imageViews.get(key));
				((ViewPager) container).addView(imageViews.get(key), 0,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));

				return imageViews.get(key);
			}

			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Logger2.log("k", "restoreState");
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so no adapter state is saved; restoreState only logs.
			Logger2.log("k", "saveState");
			return null;
		}

		@Override
		public void startUpdate(View container) {
			Logger2.log("k", "startUpdate");
		}
        @Override
        public int getItemPosition(Object object){
            // With POSITION_NONE, the pager drops and rebuilds every page whenever
            // notifyDataSetChanged is called.
            return  POSITION_NONE;
        }

	}
    /**
     * Created and attached to viewPager in setupContent.
     */
    protected PhotoPagerAdapter pagerAdapter;


}
