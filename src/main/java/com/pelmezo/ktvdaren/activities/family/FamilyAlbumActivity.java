/*
 * Shows one family's song list in a pull-to-refresh list that loads 30 songs per server page, and
 * can switch the same list to a second adapter that holds keyword search results. The currentMode
 * field decides which adapter the paging in onScroll, updateItemStatus and the row-expand action
 * work on: 1 for the album list, 3 for search. Row buttons reach onItemAction by view id, which
 * recommends or un-recommends a song through RecommendMusicTask, shares it, deletes it after a
 * confirmation popup, expands one row, or opens PlaySongAty. A result with request code 1 and
 * result code 1 adds the returned song through addFamilyMusic. The phone listener and the
 * outgoing-call receiver stop musicPlayer during calls and resume it afterwards, and onDestroy
 * detaches both.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.PlaySongAty;
import com.pelmezo.ktvdaren.model.FamilyAlbumItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;

/**
 * 家族歌单activity.
 */
public class FamilyAlbumActivity extends BaseAty implements AbsListView.OnScrollListener {
    /**
     * Selects the active adapter. Value 1 means the album list and value 3 means search results;
     * switchAdapter writes it, and onScroll, updateItemStatus and the expand action read it.
     */
    int currentMode = 1;
    String searchText = "";
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; scheduleRefresh posts refreshTask through it.
     */
    Handler handler = new Handler();

    /**
     * initViews replaces this with the "familyid" extra whenever the launching intent is non-null.
     * The value is then used in every request this class builds.
     */
    private String familyId = "TYundLFgzpQE";
    private String familyName = "";
    CallStateListener phoneStateListener = null;
    TelephonyManager telephonyManager;
    OutgoingCallReceiver outgoingCallReceiver;
    /**
     * Set to true by OutgoingCallReceiver and cleared by CallStateListener when the call state
     * returns to idle.
     */
    private boolean outgoingCallPending = false;
    /**
     * Records that the player was stopped for an outgoing call, so the idle state may resume it;
     * it is cleared once it is used.
     */
    private boolean resumeAfterCall = false;
    private com.pelmezo.ktvdaren.util.Mp3StreamPlayer musicPlayer;
    
    private int userId;
    /**
     * When this is true, onDestroy sends empty message 30 to BroadCastServer.handler.
     */
    boolean shouldNotifyServer = false;
    private ShareDialog shareDialog;

    /**
     * Its value is 1, the same as the album-list value of currentMode, so
     * switchAdapter(searchResultMode) brings back the album list.
     */
    final int searchResultMode = 0x01;
    final int searchHistoryMode = 0x02;
    private View headerView;
    private View backButton;
    private ImageButton rightButton;
    PullToRefreshListView listView;
    ListFooterLoadView footerView;
    FamilyAlbumAdapter albumAdapter;
    com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter albumAdapterWrapper;
    SearchResultAdapter searchAdapter;
    private com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter searchAdapterWrapper;
    EditText searchEditText;

    /**
     * Comes from the serializable "Level" extra. It falls back to PASSAGER when the extra is
     * missing, and PASSAGER hides the add button.
     */
    FamilyAlbumAty.MemberRole userLevel;
    /**
     * While this is true, the expand action in onItemAction does nothing.
     */
    boolean expanding;
    LoadingDataProgress loadingView;
    private ImageView searchButton;
    private boolean keyboardHidden;
    private InputMethodManager inputMethodManager;

    /**
     * Holds the progress popup of the latest recommend request. A new request calls
     * scheduleTryDismiss on the previous popup before it replaces the field.
     */
    com.pelmezo.ktvdaren.popup.CommonPopupWindow progressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupListeners, because setupListeners uses listView,
        // backButton, rightButton and the search views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familyalbum_activity);
        initViews();
        setupListeners();
        scheduleRefresh();
    }
    /**
     * A field initializer, so it exists before onCreate calls scheduleRefresh.
     */
    Runnable refreshTask = new FamilyAlbumRefreshRunnable(this);

    /**
     * Removes any pending run before posting again, so several calls within 200 ms lead to one
     * refresh, 200 ms after the last call.
     */
    public void scheduleRefresh() {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 200);
        }
    }

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // LISTEN_NONE stops all callbacks to the listener. The manager reference is then set to
        // null so this block runs at most once.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
        if (outgoingCallReceiver != null) {
            unregisterReceiver(outgoingCallReceiver);
        }
        if (shouldNotifyServer) {
            BroadCastServer.handler.sendEmptyMessage(30);
        }
        super.onDestroy();
    }

    void onSearchTextChanged() {

    }

    public void switchAdapter(int mode) {
        Logger2.debug("FamilyAlbumActivity", "ChangeListviewAdapter");
        currentMode = mode;
        switch (currentMode) {
        // Mode 1 puts the album wrapper back on the list and empties the search adapter. The block
        // runs only when the list's current adapter is not a FamilyAlbumAdapter.
        case searchResultMode:// 搜索结果
            Logger2.debug("FamilyAlbumActivity", "ChangeListviewAdapter_SEARCH_RESULT");
            if (!(listView.getAdapter() instanceof FamilyAlbumAdapter)) {
                if (albumAdapter == null) {
                    albumAdapter = new FamilyAlbumAdapter();
                }
                listView.setAdapter(albumAdapterWrapper);
                if (searchAdapter != null) {
                    searchAdapter.clearItems();
                }
            }
            break;
        // Mode 3 creates the search adapter and its wrapper on first use, then attaches the
        // wrapper. It then asks for page 1 of the search (loadMode 0), which uses the current text
        // of the search box.
        case 3:// 搜索历史
            Logger2.debug("FamilyAlbumActivity", "ChangeListviewAdapter_SEARCH_HISTORY");
            if (!(listView.getAdapter() instanceof SearchResultAdapter)) {
                if (searchAdapterWrapper == null) {
                    searchAdapter = new SearchResultAdapter();
                    searchAdapterWrapper = new com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter(
                    		searchAdapter, new AlbumItemExpandFactory(this));
                }
                listView.setAdapter(searchAdapterWrapper);
                searchAdapter.loadSearchPage(null, 0);
            }
            break;
        }
    }
    
    
    private void initViews() {
        // Read before the intent extras. The click handlers use the encrypted uid instead, which
        // they fetch fresh at request time.
        userId = AccountManager.getInstance().getCurrentUid(this);
        Intent intent = getIntent();
        if (intent != null) {
            familyId = intent.getStringExtra("familyid");
            familyName = intent.getStringExtra("familyname");
            userLevel = (FamilyAlbumAty.MemberRole) intent.getSerializableExtra("Level");
            if (userLevel == null) {
                userLevel = FamilyAlbumAty.MemberRole.PASSAGER;
            }
        }

        listView = (PullToRefreshListView) findViewById(R.id.familyalbum_listview);
        backButton = findViewById(R.id.topbar_btn_back);
        ((TextView) findViewById(R.id.topbar_txt_title)).setText("家族专辑");


        rightButton = (ImageButton) findViewById(R.id.topbar_btn_right1);
        rightButton.setImageResource(R.drawable.familyalbum_addalbum);

        
        // INVISIBLE, not GONE, keeps the button's space in the top bar, so the title does not move
        // for members who cannot add songs.
        if (userLevel == FamilyAlbumAty.MemberRole.PASSAGER) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        headerView = LayoutInflater.from(this).inflate(
                R.layout.my_favorate_headerview, null);
        searchEditText = (EditText) findViewById(R.id.familyalbum_search_py);
        searchButton = (ImageView) findViewById(R.id.familyalbum_search_btn);

    }

    private void setupListeners() {
        // Focuses the search box when the screen opens. dispatchTouchEvent later turns
        // focusability off and the search-box click turns it back on.
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        searchEditText.requestFocusFromTouch();
        // The same listener class serves the back button, the add button, the search box and the
        // search button, and tells them apart by view id.
        backButton.setOnClickListener(new TopBarClickListener());

        rightButton.setOnClickListener(new TopBarClickListener());

        searchEditText.setOnClickListener(new TopBarClickListener());

        searchButton.setOnClickListener(new TopBarClickListener());
        searchEditText.setSelection(0);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        searchEditText.setOnFocusChangeListener(new FocusChangeLogger(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

       // The album adapter and its wrapper are built once here; switchAdapter mode 1 reattaches
       // this same wrapper.
       albumAdapter = new FamilyAlbumAdapter();
        albumAdapterWrapper = new com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter(
        		albumAdapter, new AltAlbumItemExpandFactory(this));
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
                R.layout.list_footer_loader_view, null);
        // The footer starts hidden and onScroll shows its loading state. It is added before
        // setAdapter, because older ListView versions accept footers only before an adapter is
        // set.
        footerView.hideAll();
        footerView.setOnClickListener(new LoadMoreClickListener(this));
        listView.addFooterView(footerView);
        listView.setAdapter(albumAdapterWrapper);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new SongItemClickListener(this));
        LoadDataRunnable loadTask = new LoadDataRunnable(this);

        // Hands LoadDataRunnable to the pull-to-refresh list as its task.
        listView.setTask(loadTask);
        loadingView = (LoadingDataProgress) findViewById(R.id.familyalbum_loading);
        // Visible from the start. Its actions go to LoadingProgressListener.
        loadingView.setVisibility(View.VISIBLE);
        loadingView
                .setOnLoadingDataActionListener(new LoadingProgressListener(this));

    }

    public class TopBarClickListener implements View.OnClickListener {
        final FamilyAlbumActivity outer = FamilyAlbumActivity.this;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Tapping the box turns focusability back on (dispatchTouchEvent turns it off), moves
            // the cursor to the end, and forces the soft keyboard to show.
            case R.id.familyalbum_search_py:
                searchEditText.setFocusable(true);
                searchEditText.requestFocus();
                searchEditText.requestFocusFromTouch();
                searchEditText.setSelection(searchEditText.length());
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, 0);
                break;
            // The add button builds a popup from familyalbum_add_popup with slide-up and
            // slide-down animations. Both of its buttons get the popup instance through their
            // listeners.
            case R.id.topbar_btn_right1:
                LinearLayout album_addlayout = (LinearLayout) LayoutInflater
                        .from(FamilyAlbumActivity.this).inflate(
                                R.layout.familyalbum_add_popup, null);
                FrameLayout.LayoutParams chatnoteLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
                final com.pelmezo.ktvdaren.popup.AnimatedPopup chatnoteAlphaPopup = new com.pelmezo.ktvdaren.popup.AnimatedPopup(
                        FamilyAlbumActivity.this, album_addlayout,
                        chatnoteLayoutParams, R.anim.trans_up_in,
                        R.anim.trans_down_out);
                Button addfromwork = (Button) album_addlayout
                        .findViewById(R.id.familyalbum_add_fromkongjian);
                Button cancle = (Button) album_addlayout
                        .findViewById(R.id.familyalbum_add_cancel);
                addfromwork.setOnClickListener(new SelectWorkClickListener(this, chatnoteAlphaPopup));

                cancle.setOnClickListener(new DismissPopupClickListener(this, chatnoteAlphaPopup));
                chatnoteAlphaPopup.showAtLocation(FamilyAlbumActivity.this
                        .getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            // Back simply finishes; onDestroy then releases the listeners and dialogs.
            case R.id.topbar_btn_back:
                FamilyAlbumActivity.this.finish();
                break;
            }
        }

    }

  
    /**
     * Turns an adapter index into an index among the list's visible children. Example: with 1
     * header, index 5 and first visible position 3, the result is 1 + 5 - 3 = 3. A row that is off
     * screen gives an index outside the child range, and getChildAt then returns null.
     */
    private int getListPosition(int index) {
        return listView.getHeaderViewsCount() + index
                - listView.getFirstVisiblePosition();
    }

    /**
     * 删除音乐
     * 
     * @param entity
     */
    public void deleteMusic(FamilyAlbumEntity entity) {
        // A null entity sends nothing. The entity's getPhotoCount value goes out as fammusicid
        // together with the encrypted current uid, and the reply is handled by
        // FamilyAlbumDeleteCallback.
        if (entity != null) {
            String userId = AccountManager.getInstance()
                    .getCurrentEncryptUid(this);
            String mKey = "famid=" + familyId + "&fammusicid="
                    + entity.getPhotoCount() + "&userid=" + userId;
            new ServiceRequest(
                    "FamilyService.aspx",
                    "delfamilymusic", mKey, new Object[0])
                    .execute(new FamilyAlbumDeleteCallback(this));
        }
    }

    /**
     * 检测该歌曲是否为当前歌曲，如果是则做相应处理
     * 
     * @param entity
     */
    public void promptOwnerAction(FamilyAlbumEntity entity) {
        // Stops playback only when the entity's getPhotoCount equals the id of the song playing
        // now; a null entity does nothing.
        if (entity != null) {
            if (entity.getPhotoCount() == com.pelmezo.ktvdaren.util.AppCleanup.getCurrentSongId()) {
                com.pelmezo.ktvdaren.util.MusicPlayControl.stop(this);
            }
        }
    }

    public void onItemAction(int position, int itemid) {
        // The first parameter holds the id of the clicked button, not a list position. itemid is
        // the row tag that findViewWithTag looks up (boxed to Integer and compared with equals),
        // and it is also the adapter index for expand.
        switch (position) {
        case R.id.familyalbum_item_recommend:
            Log.d("FamilyAlbumActivity", "推荐歌曲点击");
            FamilyAlbumItemView recommenditemview = (FamilyAlbumItemView) listView
                    .findViewWithTag(itemid);
            if (recommenditemview != null) {
                if (recommenditemview.getFamilyAlbumEntity() != null) {
                    FamilyAlbumEntity recommendfamilyAlbumEntity = recommenditemview
                            .getFamilyAlbumEntity();
                    if (recommendfamilyAlbumEntity != null) {
                        // Only one progress popup is kept: the old one is scheduled to close
                        // before a new one is shown. Then op 1 (insertfamilyrecmusic) is sent for
                        // the entity's getPhotoCount.
                        if (progressDialog != null) {
                            progressDialog.scheduleTryDismiss();
                        }
                        progressDialog = new com.pelmezo.ktvdaren.popup.CommonPopupWindow(this);
                        progressDialog.showFor("歌曲推荐设置中，请稍候...", 0,
                                0, false, null);
                        progressDialog.showNow();
                        createRecommendTask(1, familyId, recommendfamilyAlbumEntity.getPhotoCount());
                    }
                }
            }
            break;
        case R.id.familyalbum_item_cancle_recommend:
            Log.d("FamilyAlbumActivity", "推荐歌曲取消点击");
            FamilyAlbumItemView cancleitemview = (FamilyAlbumItemView) listView
                    .findViewWithTag(itemid);
            if (cancleitemview != null) {
                if (cancleitemview.getFamilyAlbumEntity() != null) {
                    FamilyAlbumEntity cancleEntity = cancleitemview
                            .getFamilyAlbumEntity();
                    if (cancleEntity != null) {
                        // Same flow as recommend, but op 2 sends delfamilyrecmusic.
                        if (progressDialog != null) {
                            progressDialog.scheduleTryDismiss();
                        }
                        progressDialog = new com.pelmezo.ktvdaren.popup.CommonPopupWindow(this);
                        progressDialog.showFor("歌曲推荐取消中，请稍候...", 0,
                                0, false, null);
                        progressDialog.showNow();
                        createRecommendTask(2, familyId, cancleEntity.getPhotoCount());
                    }
                }
            }
            break;
        case R.id.familyalbum_item_share:
            FamilyAlbumItemView shareviewitem = (FamilyAlbumItemView) listView
                    .findViewWithTag(itemid);
            // Copies the entity's getters into a SongInfo exactly as they are. Null strings and
            // missing images become "", so ShareDialog never receives null for those fields.
            if (shareviewitem.getFamilyAlbumEntity() != null) {
                FamilyAlbumEntity shareEntity = shareviewitem.getFamilyAlbumEntity();
                String songName = shareviewitem.getFamilyAlbumEntity().getDescription();
                com.pelmezo.ktvdarenlib.image.ImageSource thumbimage = shareviewitem
                        .getFamilyAlbumEntity().getThumbnail();
                String thumnail = (thumbimage == null ? ""
                        : thumbimage.getFullUrl());
                int photocount = shareviewitem.getFamilyAlbumEntity()
                        .getPhotoCount();
                SongInfo songEntity = new SongInfo();
                songEntity.setSongId(photocount);
                songEntity.setSongName( songName == null ? "" : songName );
                songEntity.setSongThumb( thumnail );
                songEntity.setSongUrl(shareEntity.getCoverImage() != null && shareEntity.getCoverImage().getFullUrl() != null ? shareEntity.getCoverImage()
                        .getFullUrl() : "");
                songEntity.setSongDuration(shareEntity.getStatus());
                songEntity.setSongStatus(shareEntity.getSortOrder());
                songEntity.setSongLevel(shareEntity.getLikeCount());
                songEntity.setSongFlag(shareEntity.getShareCount());
                songEntity.setUserId(shareEntity.getAlbumNo());
                songEntity.setUserName(shareEntity.getCoverUrl() == null ? "" : shareEntity.getCoverUrl());
                songEntity.setUserAvatar(shareEntity.getDetailImage() != null ? shareEntity.getDetailImage().getFullUrl() : "");
                songEntity.setChecked(shareEntity.isPublished());
                songEntity.setCityId(shareEntity.getPageSize());
                songEntity.setCityName(shareEntity.getTag());
                songEntity.setCityUrl(shareEntity.getBannerImage() != null ? shareEntity.getBannerImage().getFullUrl() : "");
                // Keeps a single dialog in shareDialog, because onDestroy dismisses it and
                // onActivityResult forwards results to it.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                
                shareDialog = new ShareDialog.ShareBuilder(this, null).setShareContent(songEntity).build();
                shareDialog.show();
            }
            break;
        case R.id.familyalbum_item_delete:

            FamilyAlbumItemView deleteview = (FamilyAlbumItemView) listView
                    .findViewWithTag(itemid);
            if (deleteview.getFamilyAlbumEntity() != null) {
                FamilyAlbumEntity delentity = deleteview.getFamilyAlbumEntity();
                // If the song being deleted is playing, it is stopped before the confirmation
                // popup is even shown.
                if (delentity.getPhotoCount() == com.pelmezo.ktvdaren.util.AppCleanup.getCurrentSongId()) {
                    com.pelmezo.ktvdaren.util.MusicPlayControl.stop(this);
                }
                LinearLayout familyalbum_delete_layout = 
                        (LinearLayout) LayoutInflater
                        .from(FamilyAlbumActivity.this).inflate(
                                R.layout.chatnote_delete_popup, null);
                FrameLayout.LayoutParams chatnoteLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
               final com.pelmezo.ktvdaren.popup.AnimatedPopup chatnoteAlphaPopup =
                       new FamilyAlbumPopup(FamilyAlbumActivity.this,
                        this,
                        familyalbum_delete_layout,
                        chatnoteLayoutParams, R.anim.trans_up_in,
                        R.anim.trans_down_out);
                Button clearchatnote, cancle;
                clearchatnote = (Button) familyalbum_delete_layout
                        .findViewById(R.id.chatnote_bttn_clear);
                cancle = (Button) familyalbum_delete_layout
                        .findViewById(R.id.chatnote_bttn_cancel);

                TextView chatnote_deletetitle = (TextView) familyalbum_delete_layout
                        .findViewById(R.id.chatnote_delete_title);
                TextView chatnote_deletetext = (TextView) familyalbum_delete_layout
                        .findViewById(R.id.chatnote_delete_text);

                clearchatnote.setText("确认");
                chatnote_deletetitle.setText("删除家族歌曲");
                chatnote_deletetext.setText("您确定要删除该歌曲吗？");
                // Both buttons carry the row tag and share one FamilyAlbumClearClickListener,
                // which also receives the popup and the entity to delete.
                clearchatnote.setTag(itemid);
                cancle.setTag(itemid);
                FamilyAlbumClearClickListener listener = new FamilyAlbumClearClickListener(
                        this, chatnoteAlphaPopup, delentity);
                cancle.setOnClickListener(listener);
                clearchatnote.setOnClickListener(listener);
                chatnoteAlphaPopup.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0); 
            }
            break;
        case R.id.familyalbum_item_expand:
            // Expand works on visible children. If the clicked row is a MediaController that is
            // playing, it is made visible and then handled like any other expand. If it is not
            // playing, it is locked, the checked position is cleared to -1, and the action stops
            // there.
            if (expanding) {
                break;
            }
            int removeMeIndex = getListPosition(itemid);
            Log.d("FamilyAlbumActivity", "click index = " + removeMeIndex);
            View removeView = listView.getChildAt(removeMeIndex);

            if (removeView != null
                    && removeView instanceof com.pelmezo.ktvdaren.model.MediaController) {
                if (((com.pelmezo.ktvdaren.model.MediaController) removeView)
                        .isPlaying()) {
                    ((com.pelmezo.ktvdaren.model.MediaController) removeView).setVisible(true);
                    Log.d("FamilyAlbumActivity", "expand index = "
                            + removeMeIndex);
                } else {
                    ((com.pelmezo.ktvdaren.model.MediaController) removeView).setLocked(true);
                    Log.d("FamilyAlbumActivity", "fold index = "
                            + removeMeIndex);
                    (currentMode == 3 ? searchAdapterWrapper : albumAdapterWrapper).setCheckedPosition(-1);
                    break;
                }
            }
            // Locks every other visible MediaController row, then marks itemid as checked on the
            // wrapper of the current mode (3 means search, any other value means the album list).
            int len = listView.getChildCount();
            for (int i = 0; i < len; i++) {
                if (i == removeMeIndex) {
                    continue;
                }
                View v = listView.getChildAt(i);
                if (v != null && v instanceof com.pelmezo.ktvdaren.model.MediaController) {
                    ((com.pelmezo.ktvdaren.model.MediaController) v).setLocked(true);
                }
            }
            (currentMode == 3 ? searchAdapterWrapper : albumAdapterWrapper).setCheckedPosition(itemid);
            break;
            case R.id.familyalbum_item_img:
                //跳转到播放界面
                FamilyAlbumItemView imgitemview = (FamilyAlbumItemView) listView
                        .findViewWithTag(itemid);
                if (imgitemview.getFamilyAlbumEntity() != null) {
                    FamilyAlbumEntity imgentity = imgitemview.getFamilyAlbumEntity();
                    // The entity getters are passed unchanged into PlaySongAty's user, song and
                    // chorus extra helpers. The screen is started with request code 1, which
                    // onActivityResult handles.
                    int songId = imgentity.getAlbumNo();
                    imgentity.getLargeImage();
                    String songDesc = imgentity.getDescription();
                    String name = imgentity.getCoverUrl();
                    int uid = imgentity.getPhotoCount();
                    int rank = imgentity.getSortOrder();
                    int level = imgentity.getStatus();
                    com.pelmezo.ktvdarenlib.image.ImageSource coverImage = imgentity.getCoverImage();
                    com.pelmezo.ktvdarenlib.image.ImageSource avatar = imgentity.getDetailImage();
                    Intent intent = new Intent(this, PlaySongAty.class);
                        PlaySongAty.putUserExtras(intent, songId,name,avatar);
                        PlaySongAty.putSongExtras(intent, uid,songDesc,imgentity.getLikeCount(),
                                imgentity.getShareCount(),rank,level,coverImage,null);
                        PlaySongAty.putChorusExtras(intent, imgentity.isPublished(),imgentity.getPageSize(),
                                imgentity.getTag(),imgentity.getBannerImage());
                        this.startActivityForResult(intent, 1);
                }
            break;
        }
    
    }

    // 点击列表区域时先隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches at or above the top of the list's parent are passed on unchanged.
        if (ev.getY() <= ((View) listView.getParent()).getTop()) {
            return super.dispatchTouchEvent(ev);
        }
        keyboardHidden = false;
        if (inputMethodManager != null) {
            // hideSoftInputFromWindow returns true only when it actually hid the keyboard. In that
            // case the touch is consumed, so the first tap on the list only closes the keyboard.
            // The search box stays unfocusable until it is tapped again.
            keyboardHidden = inputMethodManager.hideSoftInputFromWindow(
                    searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchEditText.setFocusable(false);
        }
        return keyboardHidden ? true:super.dispatchTouchEvent(ev);
    }

    /**
     * Written by onScrollStateChanged and read in onScroll. Value 0 is SCROLL_STATE_IDLE, so
     * paging is only checked while the list is being touched-scrolled or flung.
     */
    volatile int scrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

            // Loads more only when the footer is attached and the last child's bottom reaches the
            // list's height, that is, the list is scrolled to its end. A load starts only from
            // footer status 0; the next page of the current mode's adapter is then requested
            // (loadMode 1).
            if (scrollState != 0) {
                if (footerView.getParent() == listView
                        && listView.getChildAt(listView.getChildCount() - 1)
                                .getBottom() >= listView.getHeight()) {
                    if (footerView.getStatus() == 0) {
                        footerView.showLoading();
                        if (currentMode == 3) {
                            Logger2.debug("FamilyAlbumActivity",
                                    "ly_onScroll_SEARCH_RESULT");
                            searchAdapter.loadSearchPage(null, 1);
                        } else {
                            Logger2.debug("FamilyAlbumActivity",
                                    "ly_onScroll_SEARCH_HISTORY");
                            albumAdapter.loadAlbumPage(null, 1);
                        }
                    }
                } else if (footerView.getStatus() == 2
                        || footerView.getStatus() == 3) {
                    footerView.hideAll();
                }
            } 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            // Result code 1 carries the song's owner id, song id and url; the ids default to 0
            // when an extra is missing.
            if (resultCode == 1) {
                int userid = data.getIntExtra("musicuserid", 0);
                int photoid = data.getIntExtra("musicid", 0);
                String musicurl = data.getStringExtra("musicurl");
                addFamilyMusic(userid, photoid, musicurl);
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the current ShareDialog, whatever the request code.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    
/**
 * 添加一首歌曲到家族专辑歌单
 * @param userid 歌曲对应的用户id
 * @param photoid 歌曲id
 * @param musicurl 歌曲地址
 */
    public void addFamilyMusic(int userid, int photoid, String musicurl) {
        // Sends the family id, the song owner's id, the song id, the current user's encrypted uid
        // and the url. The callback is given the spec and started through dispatch, with the class
        // name as its argument.
        RequestSpec fromApi = ApiRequests.insertFamilyMusic(familyId, userid,
                photoid, AccountManager.getInstance().getCurrentEncryptUid(this),
                musicurl);
        FamilyAlbumImportCallback familyAlbumImportCallback = 
                new FamilyAlbumImportCallback(FamilyAlbumActivity.this,
                fromApi);
        familyAlbumImportCallback.dispatch((Object) getClass().getName());
    }

    /**
     * Wraps a single RecommendMusicTask in SongRecommendCallback and starts its worker right away.
     * op 1 adds a recommendation and op 2 removes one.
     */
    public NetworkTask<ApiTask> createRecommendTask(int op, String famid,
            int fammusicid) {
        NetworkTask<ApiTask> curTask = new SongRecommendCallback(this);
        curTask.addItem(new RecommendMusicTask(op, famid, fammusicid));
        curTask.createWorker();
        return curTask;
    }

    /**
     * The op passed to the constructor goes to super and is read back through getPriority in
     * execute.
     */
    class RecommendMusicTask extends ApiTask {

        private String familyId;
        private int musicId;

        public RecommendMusicTask(int op, String familyId, int musicId) {
            super(op);
            this.familyId = familyId;
            this.musicId = musicId;
        }

        @Override
        public int execute(HttpClient client,
                HashMap<String, Object> customData, Object... requestParams)
                throws Exception {

            String requestUrl;
            final int method = getPriority();
            switch (method) {
            case 1:
                requestUrl = ServerUrls.serviceV2Url
                        + "FamilyService.aspx?op=insertfamilyrecmusic&famid="
                        + familyId + "&musicid=" + musicId;
                break;

            case 2:
                requestUrl = ServerUrls.serviceV2Url
                        + "FamilyService.aspx?op=delfamilyrecmusic&famid="
                        + familyId + "&musicid=" + musicId;
                break;

            // An unknown op sends a null string result under that op and returns -3 without any
            // network call.
            default:
                if (getQueue() != null) {
                    getQueue().sendStringResult(method, null);
                }
                return -3;
            }
            Log.d("FamilyAlbumActivity", "requestUrl = " + requestUrl);
            byte[] data = get(requestUrl);
            // A failed fetch sends a null string result. The return value is 2 both here and after
            // a successful parse.
            if (data == null) {
                if (getQueue() != null) {
                    getQueue().sendStringResult(method, null);
                }
                return 2;
            }
            // The reply is parsed with ResultStrHandler. Only a non-null result is sent, as a
            // bundle holding the music id and the result, keyed by the op. A null parse result
            // sends nothing.
            CodeName result = new XmlParser<ResultStrHandler>().parse(
                    new ResultStrHandler(), data).getResult();
            if (getQueue() != null) {
                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("musicid", musicId);
                    bundle.putSerializable("result", result);
                    getQueue().sendBundleResult(method, bundle);
                }
            }
            return 2;
        }

    }
    
    /**
     * Holds the keyword search results for one family, in the order the pages arrive.
     */
    public class SearchResultAdapter extends BaseAdapter {
    	final FamilyAlbumActivity outer = FamilyAlbumActivity.this;
    	private List<FamilyAlbumEntity> items;
        private int offset = 0;
        private ServiceRequest.RequestHandle currentRequest;

        public SearchResultAdapter() {
            if (items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            } else {
                items.clear();
            }
        }
        
        public void setOffset(int offset) {
            this.offset = offset;
        }
        
        public int getOffset() {
            return offset;
        }
        
        /**
         * Returns the total size after appending. A null argument changes nothing and does not
         * notify the list.
         */
        public int appendResults(ArrayList<FamilyAlbumEntity> newItems) {
            if (this.items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            }
            if (newItems == null) {
                return items.size();
            } else {
                int len = newItems.size();
                for (int i = 0; i < len; i++) {
                    this.items.add(newItems.get(i));
                }
                notifyDataSetChanged();
                return items.size();
            }    
        }
        /**
         * Empties the list without notifying. switchAdapter calls this after the album wrapper has
         * been attached, so the emptied list is no longer shown.
         */
        public void clearItems() {
            if (this.items != null) {
                items.clear();
            } else {
                items = new ArrayList<FamilyAlbumEntity>();
            }
        }
        
        /**
         * Gives rank 1 to each entry whose getPhotoCount equals musicid when state is 1 or more,
         * and rank 0 to all others. Example: musicid 42 with state 1 ranks only id 42; state 0
         * resets every entry to 0.
         */
        public void setItemStatus(final int musicid ,int state) {
            if (items!=null && items.size() > 0) {
                for (int i = 0;i< items.size();i++) {
                    if (items.get(i) != null && musicid == items.get(i).getPhotoCount()) {
                        items.get(i).setRank(state >= 1 ? 1 : 0);
                    } else {
                        items.get(i).setRank(0);
                    }
                }
            }
        }
        
        public int getDataCount() {
            return items == null ? 0 : items.size();
        }
        @Override
        public int getCount() {
            if (items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside 0..size-1 return null instead of throwing.
            if (items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            }
            return ((position < 0 || position >= items.size()) ? null
                    : items.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void loadSearchPage(Runnable onSuccess,
                int loadMode) {
            Logger2.debug("ly_", "downLoadDateFromNetWork");
            // Cancels any request still running before starting a new one, so a late page cannot
            // overwrite the new results.
            if (currentRequest != null) {
                currentRequest.cancel();
            }
            
            
            int pageToLoad;
            switch (loadMode) {
            case 0:
                pageToLoad = 1;
                break;
            // Next page is ceil(count / 30) + 1. Example: 30 items give page 2, 45 items give
            // ceil(1.5) = 2, so page 3, and 0 items give page 1. Any loadMode other than 0 or 1
            // returns after the cancel, without a new request.
            case 1: //加载下一页
                pageToLoad = ((searchAdapter.getDataCount() + 30 - 1) /
                        30) + 1; 
                break;
            default:
                return;
            }
            
            // The query uses the one-argument URLEncoder.encode, which encodes with the platform
            // default charset. The size 30 has to match the page math above.
            String mKey = "famid=" + familyId + "&q="
                    + URLEncoder.encode(searchEditText.getText().toString()) + "&type=2"
                    + "&p=" + pageToLoad + "&s=" + 30;
            currentRequest = new ServiceRequest(
                    "FamilyService.aspx" ,
                    "getfamilymusicbykeyword" ,mKey ,new Object[0])
                    .execute(new AlbumListCallback(this,
                    		loadMode, onSuccess));
        }
        
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
        	FamilyAlbumItemView rankItemView = null;
            // Reuses the recycled row when there is one; every row is a FamilyAlbumItemView that
            // is bound to its entity and position.
            if (v == null) {
                v = LayoutInflater.from(FamilyAlbumActivity.this).
                inflate(R.layout.familyalbum_list_item, null);
                rankItemView = (FamilyAlbumItemView) v;
            } else {
                rankItemView = (FamilyAlbumItemView) v;
            }
           rankItemView.bind(items.get(position), position);
            return v;
        }
    }
    
    /**
     * Holds the family's full song list, filled page by page from getfamilymusic.
     */
    public class FamilyAlbumAdapter extends BaseAdapter {
        final FamilyAlbumActivity activity = FamilyAlbumActivity.this;
        private ArrayList<FamilyAlbumEntity> items;
        private int offset = 0;
        ServiceRequest.RequestHandle currentRequest;

        public FamilyAlbumAdapter() {
            if (items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            } else {
                items.clear();
            }
        }
        
        public int getOffset() {
            return offset;
        }
        
        public void setOffset(int offset) {
            this.offset = offset;
        }
        
        public int getDataCount() {
            return items == null ? 0 : items.size();
        }
        
        public void setItemStatus(final int musicid ,int state) {
            if (items!=null && items.size() > 0) {
                for (int i = 0;i< items.size();i++) {
                    if (items.get(i) != null && musicid == items.get(i).getPhotoCount()) {
                        items.get(i).setRank(state >= 1 ? 1 : 0);
                    } else {
                        items.get(i).setRank(0);
                    }
                }
            }
        }

        /**
         * Replaces the contents. A null or empty argument leaves the list empty. Neither this
         * method nor appendItems calls notifyDataSetChanged.
         */
        public void setItems(List<FamilyAlbumEntity> entities) {
            if (items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            } else {
                items.clear();
            }
            if (entities == null || entities.size() == 0) {
                return;
            }
            int len = entities.size();
            for (int i = 0; i < len; i++) {
                this.items.add(entities.get(i));
            }
        }

        public void appendItems(List<FamilyAlbumEntity> newItems) {
            if (this.items == null) {
                items = new ArrayList<FamilyAlbumEntity>();
            }
            if (newItems == null || newItems.size() == 0) {
                return;
            }
            int len = newItems.size();
            for (int i = 0; i < len; i++) {
                this.items.add(newItems.get(i));
            }
        }

        @Override
        public int getCount() {
            return items == null ? (items = new ArrayList<FamilyAlbumEntity>())
                    .size() : items.size();
        }

        @Override
        public Object getItem(int position) {
            return ((position < 0 || position >= items.size()) ? null
                    : items.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the same cancel and page rules as loadSearchPage. Here the count comes from
         * albumAdapter, and the reply goes to AlbumDataCallback along with loadMode and onSuccess.
         */
        void loadAlbumPage(Runnable onSuccess,
                int loadMode) {
            if (currentRequest != null) {
                currentRequest.cancel();
            }
            int pageToLoad;
            switch (loadMode) {
            case 0:
                pageToLoad = 1;
                break;
            case 1: //加载下一页
                pageToLoad = ((albumAdapter.getDataCount() + 30 - 1) /
                        30) + 1;
                break;
            default:
                return;
            }

            // Locale.US applies only to the number formatting of the page and size
            // values.
            String param = String.format(Locale.US, "famid=%s&p=%d&s=%d",
            		familyId , pageToLoad , 30);
            
            currentRequest = new ServiceRequest(
                    "FamilyService.aspx",
                    "getfamilymusic", param, new Object[0])
                    .execute(new AlbumDataCallback(this,
                    		loadMode , onSuccess));
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            FamilyAlbumItemView rankItemView = null;
            if (v == null) {
                v = LayoutInflater.from(FamilyAlbumActivity.this).
                inflate(R.layout.familyalbum_list_item, null);
                rankItemView = (FamilyAlbumItemView) v;
            } else {
                rankItemView = (FamilyAlbumItemView) v;
            }
           rankItemView.bind(items.get(position), position);
            return v;
        }
    }

    /**
     * Updates and refreshes only the adapter of the current mode. A mode other than 1 or 3 changes
     * nothing.
     */
    public void updateItemStatus(int musicid ,int state) {
        switch (currentMode) {
        case 1:
            if (albumAdapter != null) {
                albumAdapter.setItemStatus(musicid,state);
                albumAdapter.notifyDataSetChanged();
            }
            break;
        case 3:
            if (searchAdapter != null) {
                searchAdapter.setItemStatus(musicid, state);
                searchAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * PhoneState监听
     */
    class CallStateListener extends PhoneStateListener {
        FamilyAlbumActivity activity;
        private boolean resumeMusicAfterCall;
        private boolean wasRinging;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger2.debug("PhoneCall", "空闲");
                // wasRinging separates idle after an incoming call from other idle states.
                // resumeMusicAfterCall is true only if the player was actually playing when the
                // phone rang.
                if (wasRinging) {
                    wasRinging = false;
                    Logger2.debug("PhoneCall", "来电后空闲");
                    if (activity.musicPlayer != null
                            && activity.musicPlayer.isStoppedOrPaused()
                            && resumeMusicAfterCall) {
                        resumeMusicAfterCall = false;
                        activity.musicPlayer.resume();
                    }
                }

                // Idle after an outgoing call: the pending flag is cleared, and the player resumes
                // only if OutgoingCallReceiver stopped it.
                if (activity.outgoingCallPending) {
                    activity.outgoingCallPending = false;
                    Logger2.debug("PlaysongActivity", "去电后空闲");
                    if (activity.musicPlayer != null
                            && activity.musicPlayer.isStoppedOrPaused()
                            && activity.resumeAfterCall) {
                        activity.resumeAfterCall = false;
                        activity.musicPlayer.resume();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Logger2.debug("PhoneCall", "来电");
                // Ringing stops a player that is playing and remembers to resume it; a player that
                // is already stopped or paused stays as it was.
                wasRinging = true;
                if (activity.musicPlayer != null
                        && !activity.musicPlayer.isStoppedOrPaused()) {
                    resumeMusicAfterCall = true;
                    activity.musicPlayer.stop();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger2.debug("PhoneCall", "摘机");
                break;
            }
        }
    }
    
    /**
     * 去电事件处理
     */
    class OutgoingCallReceiver extends BroadcastReceiver {
        FamilyAlbumActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An outgoing call marks the activity's pending flag. It stops the player only if it
            // is playing, so idle never resumes music the user had paused.
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                activity.outgoingCallPending = true;
                Logger2.debug("PlaysongActivity", "onReceive");
                if (activity.musicPlayer != null
                        && !activity.musicPlayer.isStoppedOrPaused()) {
                    activity.resumeAfterCall = true;
                    activity.musicPlayer.stop();
                }
            }
        }
    }
}
