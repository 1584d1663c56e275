/*
 * Base screen for photo album lists. onCreate inflates the layout and wires the pull container,
 * the list, the footer, the title bar and the take-photo button. It then hands album setup,
 * loading, refreshing and photo capture to subclass methods. Album data is fetched through
 * requestData, which uses a PhotoDataHandler callback. onActivityResult only records results;
 * onResume posts a PhotoRefreshTask 500 ms later, and handleActivityResult, reached through
 * processActivityResult, either uploads the picked files, copies and zips them for a background
 * PhotoDownloadRunnable, or starts cropping a chosen image.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdaren.popup.AlbumPopupBase;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.ItemCache;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdaren.util.ToastUtil;
import com.pelmezo.ktvdaren.util.UpyunPostFileRequest;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.network.HttpRequester;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the scroll listener of listView in initListeners and removes itself again in
 * onDestroy.
 */
public abstract class BasicPhotoActivity
  extends BasicActivity
  implements AbsListView.OnScrollListener
{
  /**
   * Static, so one pool of three threads is shared by every instance and every subclass;
   * handleActivityResult submits its copy-and-zip follow-up work here.
   */
  private static ExecutorService threadPool = Executors.newFixedThreadPool(3);
  protected LinearLayout bottomBar;
  protected ArrayList<AlbumHolder> selectedPhotoList;
  protected String albumTitle;
  /**
   * Set by handleActivityResult: the chosen image for request 19, or the path of the created zip
   * file for request 20.
   */
  Uri resultUri;
  private LinearLayout menuBar;
  protected PullnReleaseListView listView;
  public PullnReleaseContainer container;
  protected LoadingDataProgress loadingView;
  protected ListFooterLoadView footerView;
  protected ArrayList<PhotoInfo> photoList;
  protected ImageButton backButton;
  protected TextView titleView;
  protected ImageButton takePhotoButton;
  protected Animation showAnimation;
  protected Animation hideAnimation;
  /**
   * Full top bar height, read in initViews and passed to the container as its top tolerance.
   */
  protected int topTolerance = 0;
  protected Handler handler = new Handler(Looper.getMainLooper());
  protected Intent launchIntent2 = null;
  protected int pendingFlags = 0;
  protected AlbumPopupBase uploadDialog = null;
  protected boolean dataLoaded = false;
  protected ArrayList<Integer> selectedIndexes = new ArrayList();
  protected int pageIndex = 0;
  private int firstIndex = 0;
  private int secondIndex = 0;
  protected int lastIndex = 0;
  /**
   * Both codes start at -2 until onActivityResult records a real result; onResume logs them along
   * with whether data arrived.
   */
  protected int requestCode = -2;
  protected int resultCode = -2;
  protected Intent resultData = null;
  /**
   * Follows the menu stack callbacks: a push sets it, and a pop or a clear resets it.
   */
  boolean menuOpen = false;
  public CommonPopupWindow loadingDialog = null;
  /**
   * Shared singleton cache; onDestroy clears it and drops the reference, so it is null afterwards.
   */
  public ItemCache imageCache = ItemCache.getInstance();
  boolean reloadNeeded = false;
  
  // Lets the delayed refresh task handle the stored activity result.
  static void processActivityResult(BasicPhotoActivity activity, int reqCode, int resCode, Intent data)
  {
    activity.handleActivityResult(reqCode, resCode, data);
  }
  
  @SuppressWarnings("deprecation")
protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 1 is the no-title window feature; it must be requested before setContentView, which happens
    // in initContentView just below.
    requestWindowFeature(1);
    launchIntent2 = getIntent();
    // Order matters: the views must exist before listeners are attached and before the subclass
    // initAlbum runs; the animations are built last.
    initContentView();
    initViews();
    initListeners();
    initAlbum();
    initAnimations();
  }
  
  protected void initContentView()
  {
    setContentView(R.layout.basic_photo_album_aty);
  }
  
  private void initViews()
  {
    topTolerance = ScreenUtil2.getTopBarFullHeight(this);
    container = ((PullnReleaseContainer)findViewById(R.id.photoalbum_container));
    container.setCanPullUpLongList(false);
    container.setTopTolerance(topTolerance);
    container.setBackgroundResource(R.drawable.new_set_bg);
    container.setPadding(0, 0, 0, 0);
    container.setCanPullUpLongList(false);
    listView = ((PullnReleaseListView)findViewById(R.id.photoalbum_listview));
    // Inflated without a parent, so it gets no layout params from the list; every part starts
    // hidden.
    footerView = ((ListFooterLoadView)LayoutInflater.from(getBaseContext()).inflate(R.layout.list_footer_loader_view, null));
    footerView.hideAll();
    listView.addFooterView(footerView);
    backButton = ((ImageButton)findViewById(R.id.photoalbum_back));
    titleView = ((TextView)findViewById(R.id.photoalbum_menu_title));
    loadingView = ((LoadingDataProgress)findViewById(R.id.photoalbum_loading));
    // The loading view and the bottom bar both start gone.
    loadingView.setVisibility(View.GONE);
    takePhotoButton = ((ImageButton)findViewById(R.id.photoalbum_takephoto));
    bottomBar = ((LinearLayout)findViewById(R.id.photoalbum_bottombar_hide));
    bottomBar.setVisibility(View.GONE);
    menuBar = ((LinearLayout)findViewById(R.id.photoalbum_menubar_hide));
  }
  
  private void initAnimations()
  {
    hideAnimation = AnimationUtils.loadAnimation(this, R.anim.helpbtn_rotate_out);
    // Both rotations pivot on the view's own centre (type 1 is Animation.RELATIVE_TO_SELF, 0.5 is
    // half the size). Show turns from 0 to -45 degrees and hide turns back, each over 500 ms, and
    // fillAfter keeps the end angle once the animation stops.
    showAnimation = new RotateAnimation(0.0F, -45.0F, 1, 0.5F, 1, 0.5F);
    showAnimation.setDuration(500L);
    showAnimation.setFillAfter(true);
    showAnimation.setFillEnabled(true);
    hideAnimation = new RotateAnimation(-45.0F, 0.0F, 1, 0.5F, 1, 0.5F);
    hideAnimation.setDuration(500L);
    hideAnimation.setFillAfter(true);
    hideAnimation.setFillEnabled(true);
  }
  
  protected void setMenuBarBackground(int resId)
  {
    menuBar.setBackgroundResource(resId);
  }
  
  public View getMenuBar()
  {
    return menuBar;
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (imageCache != null) {
      imageCache.clear();
    }
    imageCache = null;
    if (photoList != null) {
      photoList.clear();
    }
    photoList = null;
    if (selectedPhotoList != null) {
      selectedPhotoList.clear();
    }
    selectedPhotoList = null;
    // The listeners are detached so the container, the button and the list no longer refer back to
    // this activity.
    container.setOnMenuStatusListenter(null);
    takePhotoButton.setOnClickListener(null);
    listView.setOnScrollListener(null);
  }
  
  private void initListeners()
  {
    listView.setOnScrollListener(this);
    // Only the take-photo view id triggers anything in this listener.
    BasicPhotoActivity.TakePhotoClickListener clickListener = new BasicPhotoActivity.TakePhotoClickListener();
    takePhotoButton.setOnClickListener(clickListener);
    // PullStateProvider receives the container's menu status callbacks for this activity.
    container.setOnMenuStatusListenter(new PullStateProvider(this));
  }
  
  @Override
  public void onStackPush(int index)
  {
    if (!menuOpen) {
      menuOpen = true;
    }
  }
  
  @Override
  protected void onStackPop(int index)
  {
    if (menuOpen) {
      menuOpen = false;
    }
  }
  
  @Override
  protected void onStackClear(int index)
  {
    if (menuOpen) {
      menuOpen = false;
    }
  }
  
  public boolean isMenuOpen()
  {
    return menuOpen;
  }
  
  protected void setFirstIndex(int index)
  {
    firstIndex = index;
  }
  
  public int getFirstIndex()
  {
    return firstIndex;
  }
  
  protected void setSecondIndex(int index)
  {
    secondIndex = index;
  }
  
  protected int getSecondIndex()
  {
    return secondIndex;
  }
  
  protected void setTitle(String title)
  {
    // Trims the text before showing it; a null title throws.
    titleView.setText(title.trim());
  }
  
  protected void setTitlePadding(int left, int top, int right, int bottom)
  {
    titleView.setPadding(left, top, right, bottom);
  }
  
  @SuppressWarnings("deprecation")
protected void setTitleAppearance(int resId)
  {
    titleView.setTextAppearance(this, resId);
  }
  
  protected void requestData(String service, String method, String body)
  {
    // Passes an empty array of extra arguments; results come back to a PhotoDataHandler bound to
    // this activity.
    new ServiceRequest(service, method, body, new Object[0]).execute(new PhotoDataHandler(this));
  }
  
  protected void logPhotos(ArrayList<PhotoInfo> photos)
  {
    // Logs each thumbnail URL under the tag DATA; photos must not be null.
    int i = photos.size();
    for (int j = 0; j < i; j++) {
      Log.d("DATA", ((PhotoInfo)photos.get(j)).getThumbUrl());
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    Log.d("Test", "onResume, requestCode = " + requestCode + ", resultCode = " + resultCode + ", mdata == null ? " + (resultData == null));
    // Handling is deferred: Android calls onActivityResult just before onResume, so the stored
    // codes are already set when this task runs 500 ms later on the main looper.
    handler.postDelayed(new PhotoRefreshTask(this), 500L);
  }
  
  protected void onActivityResult(int reqCode, int resCode, Intent data)
  {
    Log.d("Test", "onActivityResul, requestCode = " + reqCode + ", resultCode = " + resCode + ", data == null ? " + (data == null));
    // Only records the result; nothing acts on it until handleActivityResult runs.
    requestCode = reqCode;
    resultCode = resCode;
    resultData = data;
  }
  
  private void handleActivityResult(int reqCode, int resCode, Intent data) {
    // Stays 1 only if every path is non-blank and names an existing file; one bad entry cancels
    // the whole upload.
    int allValid = 1;
    if (data != null)
    {
      // A request code or result code of 3 is ignored outright.
      if ((reqCode == 3) || (resCode == 3)) {
         return;
       }
      // -1 is Activity.RESULT_OK; any other result does nothing.
      if (resCode == -1)
      {
        String[] filePaths;
        switch (reqCode)
        {
        case 20: 
          LocationHolder.appState = new SharedPrefsConfig(getBaseContext()).loadAppState();
          // When the photo upload way is 2, the files are uploaded directly; any other value
          // copies and zips them instead.
          if (LocationHolder.appState.getClientConfig().getPhotoUpWay() == 2)
          {
            filePaths = data.getStringArrayExtra("result_return_filepath");
            String commonFileName = data.getStringExtra("result_return_commonfilename");
            // Called before the null check below, so a missing file path array is treated as having
            // no large size.
            int hasLarge = (filePaths != null) ? hasSizeSuffix(filePaths, "1280") : 0;
            if ((filePaths != null) && (filePaths.length > 0))
            {
              for (int k = 0; k < filePaths.length; k++)
              {
                if ((filePaths[k] == null) || (filePaths[k].trim().equals("")))
                {
                  allValid = 0;
                  break;
                }
                if (!new File(filePaths[k]).exists())
                {
                  allValid = 0;
                  break;
                }
              }
              if (allValid != 0)
              {
                // Any previous loading dialog is asked to dismiss before the new one replaces it,
                // so only one dialog stays referenced.
                if (loadingDialog != null)
                {
                  loadingDialog.scheduleTryDismiss();
                  loadingDialog = null;
                }
                loadingDialog = new CommonPopupWindow(this);
                // The dialog asks the user to wait while the pictures upload, and the listener
                // receives the outcome.
                loadingDialog.showFor("图片上传中，请稍后！", 0, 0, false, new PhotoUploadResultListener(this));
                loadingDialog.showNow();
                // hasLarge and commonFileName travel with the task. Each file becomes a request
                // numbered from 1, so two paths give items 1 and 2.
                NetworkTask<UpyunPostFileRequest> uploadTask = new PhotoUploadTask(this, new Object[0], filePaths, commonFileName, hasLarge);
                for (int k = 0; k < filePaths.length; k++) {
                  uploadTask.addItem(new UpyunPostFileRequest(k + 1, filePaths[k], null));
                }
                // The worker is created only after every item has been added.
                uploadTask.createWorker();
              }
              break;
            }
          }
          else
          {
            filePaths = data.getStringArrayExtra("result_return_filepath");
            // This path needs exactly two files; any other count ends the handling.
            if ((filePaths == null) || (filePaths.length != 2)) {
              break;
            }
            int allCopied = 0;
            // Copies go into a new directory under the user image directory, named by the current
            // time in milliseconds; the zip is written beside it as the same path plus .zip.
            File zipDir = new File(StoragePaths.userImageDir, "/" + System.currentTimeMillis());
            if (!zipDir.exists()) {
              zipDir.mkdirs();
            }
            int m;
            for (m = 0; m < filePaths.length; m++)
            {
              if ((filePaths[m] == null) || (filePaths[m].trim().equals(""))) {
                // A blank or missing file stops the loop early, which leaves m below the length,
                // so nothing is zipped.
                break;
              }
              File sourceFile = new File(filePaths[m]);
              if (!sourceFile.exists()) {
                break;
              }
              // Each separator is swapped for a single character, so the index is also valid in
              // the original path. With no separator the index is -1, and adding 1 takes the whole
              // string.
              int lastSeparator = filePaths[m].replaceAll("[\\/]", File.separator).lastIndexOf(File.separator);
              String fileName = "";
              if (lastSeparator + 1 <= filePaths[m].length()) {
                fileName = filePaths[m].substring(lastSeparator + 1);
              }
              // Example: /x/pic_1280.jpg is copied as 1138x640_pic_1280.jpg, and pic_640.jpg as
              // 640x640_pic_640.jpg; other names are copied unchanged.
              if ((fileName != null) && (!fileName.equals("")) && (fileName.contains("_1280.jpg"))) {
                fileName = "1138x640_" + fileName;
              } else if ((fileName != null) && (!fileName.equals("")) && (fileName.contains("_640.jpg"))) {
                fileName = "640x640_" + fileName;
              }
              FileOperationHelper.copyFile(sourceFile.getPath(), zipDir.getPath() + "/" + fileName);
            }
            // Zip only when every file was copied
            if (m == filePaths.length) {
              allCopied = 1;
            }
            if (allCopied != 0)
            {
              org.compress.zip.util.ZipCompressor zipCompressor = new org.compress.zip.util.ZipCompressor();
              try
              {
                zipCompressor.zipDir(zipDir.getPath() + ".zip", zipDir);
              }
              catch (Exception e)
              {
                e.printStackTrace();
                // If zipping fails, nothing further runs: resultUri is not set and no background
                // task is submitted.
                break;
              }
              resultUri = Uri.parse(zipDir.getPath() + ".zip");
              // The original paths, not the copies, are handed to the background runnable.
              threadPool.submit(new PhotoDownloadRunnable(this, filePaths));
              break;
            }
          }
          break;
        case 19: 
          resultUri = data.getData();
          LocationHolder.appState = new SharedPrefsConfig(getBaseContext()).loadAppState();
          ClientConfig clientConfig = LocationHolder.appState.getClientConfig();
          String largeSpec;
          String squareSpec;
          // When the upload way is 2, both size specs come from the client config; otherwise fixed
          // specs are used for the long crop and the square crop.
          if (clientConfig.getPhotoUpWay() == 2)
          {
            largeSpec = clientConfig.getPicSizeChang();
            squareSpec = clientConfig.getPicSizeZheng();
          }
          else
          {
            largeSpec = "640*1138|_1280";
            squareSpec = "640*640|_640";
          }
          ToastUtil.cropPhoto(this, resultUri, largeSpec, squareSpec);
        }
      }
    }
  }
  
  /**
   * Returns 1 when the text between any path's first underscore and its last dot equals suffix,
   * else 0. For example, img_1280.jpg yields 1280 and matches "1280", while a_b_1280.jpg yields
   * b_1280 and does not. Each path needs a dot after its first underscore.
   */
  private int hasSizeSuffix(String[] paths, String suffix)
  {
    int j = 0;
    for (String path : paths)
    {
      String sizePart = path.substring(path.indexOf('_') + 1, path.lastIndexOf('.'));
      if (sizePart.equals(suffix)) {
        j = 1;
        break;
      }
    }
    return j;
  }
  
  /**
   * Subclass hooks: URL building, response parsing, the upload success check, album setup, photo
   * capture, loading and refreshing are all left to the concrete album screen.
   */
  protected abstract String buildUploadUrl(HashMap<String, Object> params);
  
  protected abstract String getUploadFileUrl(Object... args);
  
  protected abstract ArrayList<PhotoInfo> parseAlbumItems(byte[] data);
  
  protected abstract boolean isUploadOk(HttpRequester requester, HashMap<String, Object> params);
  
  protected abstract void initAlbum();
  
  protected abstract void takePhoto();
  
  protected abstract void loadData();
  
  protected abstract void refresh();
  
  /**
   * Forwards clicks on the take-photo button to the subclass takePhoto; other view ids are
   * ignored.
   */
  private class TakePhotoClickListener
    implements View.OnClickListener
  {
    private TakePhotoClickListener() {}
    
    public void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.photoalbum_takephoto: 
        takePhoto();
      }
    }
  }
}
