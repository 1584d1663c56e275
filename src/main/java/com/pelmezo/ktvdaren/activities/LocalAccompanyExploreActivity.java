/*
 * Lets the user browse storage and either pick audio and lyric files to import (mode 0) or pick
 * one lyric file for the song held by LocalScanner (mode 1). Every directory change goes through
 * navigateTo, which records the directory, updates the navigation bar, may save the outgoing
 * scroll position and starts a fresh listing task after cancelling the old one. The top-right
 * button runs a full folder scan of the current directory instead, and importing runs on a
 * background AsyncTask that broadcasts ACTION_NEW_IMPORTED when anything was added. Two receivers
 * track storage mount changes and the finish and import broadcasts from
 * LocalAccompanyScanResultActivity. The last directory is saved to preferences so a later visit
 * can resume there.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.LocalFileAdapter;
import com.pelmezo.ktvdaren.model.FileExploreNaviBar;
import com.pelmezo.ktvdaren.model.LocalFileItemViewDir;
import com.pelmezo.ktvdaren.model.LocalFileItemViewFile;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;
import com.pelmezo.ktvdaren.recording.scan.FileItem;
import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.LyricItem;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAccompanyExploreActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, FileExploreNaviBar.DirChangingRequestListener {
    public static final String ACTIVITY_TAG = LocalAccompanyExploreActivity.class.getSimpleName();
    
    /**
     * Broadcast that closes this screen through FinishReceiver; LocalAccompanyScanResultActivity
     * sends it after attaching a lyric.
     */
    public static final String ACTION_FINISH = LocalAccompanyExploreActivity.class.getName() + ".finish";
    /**
     * Built from this class's name, so it differs from
     * LocalAccompanyScanResultActivity.ACTION_NEW_IMPORTED. This screen sends this one but listens
     * only for the other.
     */
    public static final String ACTION_NEW_IMPORTED = LocalAccompanyExploreActivity.class.getName() + ".newImported";
    
    /**
     * Target of the root label; it lies outside external storage, so "/" can end up saved as the
     * last browsed directory.
     */
    private final static File ROOT_DIR = new File("/");
    
    PullToRefreshListView listView;
    View bottomBar;
    LocalFileAdapter adapter;
    
    private int topHeadHeight;
    private int bottomFooterHeight;
    
    FileExploreNaviBar naviBar;
    
    private TextView noSdcardView;
    
    /**
     * Holds only the newest directory listing; any earlier one is cancelled before it is replaced.
     */
    LocalScanner.QuickScanTask directoryListing;
    /**
     * Full recursive scan started by the top-right button; null when none is running or after
     * cancel.
     */
    LocalScanner.ScanTask folderScanner;
    
    private BroadcastReceiver finishReceiver;
    private BroadcastReceiver mediaReceiver;
    
    File currentDir;
    
    LinearLayout scanPopup;
    TextView scanCountView;
    TextView foundCountView;
    ImageView scanningIcon;
    
    /**
     * Read once from LocalScanner in initViews: 0 means selecting files to import, 1 means
     * choosing a lyric for the pending song.
     */
    int mode;
    /**
     * Entry i holds {first visible position, pixel top of first row} for navigation depth i+1. It
     * only grows in navigateTo and is emptied when storage goes away.
     */
    List<int[]> scrollPositions = new ArrayList<int[]>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.local_accompany_explore_activity);
	
	initViews();
	
	finishReceiver = new FinishReceiver();
	mediaReceiver = new MediaReceiver();
	
	IntentFilter sdcardFilter = new IntentFilter();
	sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	sdcardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
	sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
	// Media intents carry a file: URI, and a filter without a data scheme matches only intents
	// that have no data, so these actions would never arrive without this line.
	sdcardFilter.addDataScheme("file");
	registerReceiver(mediaReceiver, sdcardFilter);
	
	IntentFilter finishFilter = new IntentFilter();
	finishFilter.addAction(ACTION_FINISH);
	// The scan result screen's import broadcast makes the adapter reload its imported state.
	finishFilter.addAction(LocalAccompanyScanResultActivity.ACTION_NEW_IMPORTED);
	registerReceiver(finishReceiver, finishFilter);
    }

    @Override
    protected void onResume() {
	super.onResume();
	Log.d("MoblickAgent", "LocalAccompanyExploreActivity::onResume");
	com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
	super.onPause();
	Log.d("MoblickAgent", "LocalAccompanyExploreActivity::onPause");
	com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	
	// Fields are nulled after unregistering so a receiver is never unregistered twice.
	if (finishReceiver != null) {
	    unregisterReceiver(finishReceiver);
	    finishReceiver = null;
	}
	
	if (mediaReceiver != null) {
	    unregisterReceiver(mediaReceiver);
	    mediaReceiver = null;
	}
    }

    /**
     * Remembers the directory whenever the screen closes, whether by back button, broadcast or
     * lyric pick. currentDir is null after storage removal; MediaReceiver has already saved it by
     * then.
     */
    @Override
    public void finish() {
	super.finish();
	
	if (null != currentDir) {
	    LocalScanner.writePref(this, "last_browsed_dir", currentDir.getPath());
	}
    }

    private void initViews() {
	mode = LocalScanner.getPairMode();
	
	topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
	bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
	
	findViewById(R.id.topbar_btn_back).setOnClickListener(this);
	
	TextView rightView = (TextView) findViewById(R.id.topbar_txtbtn_right);
	rightView.setText("扫描");
	rightView.setOnClickListener(this);
	
	TextView title = (TextView) findViewById(R.id.topbar_txt_title);
	if (mode == 0) {
	    title.setText("查找歌曲");
	} else if (mode == 1) {
	    title.setText("选择歌词");
	}
	
	bottomBar = findViewById(R.id.local_accompany_explore_bottombar);
	bottomBar.findViewById(R.id.local_accompany_explore_bottom_import).setOnClickListener(this);
	
	scanPopup = (LinearLayout) findViewById(R.id.local_accompany_explore_scan_popup_window);
	scanCountView = (TextView) scanPopup.findViewById(R.id.local_accompany_explore_scan_txt_scan_count);
	foundCountView = (TextView) scanPopup.findViewById(R.id.local_accompany_explore_scan_txt_found_count);
	scanningIcon = (ImageView) scanPopup.findViewById(R.id.local_accompany_explore_scan_img_scanning);
	scanPopup.findViewById(R.id.local_accompany_explore_scan_bttn_cancel).setOnClickListener(this);
	
	listView = (PullToRefreshListView) findViewById(R.id.local_accompany_explore_listview);
	// The list header must clear both the top bar and the navigation strip, so the strip
	// background's intrinsic height is added.
	listView.setTopHeadHeight(topHeadHeight + getResources().getDrawable(R.drawable.file_explore_navi_bg).getIntrinsicHeight());
	listView.setBottomFooterHeight(bottomFooterHeight);
	listView.setHeaderDividersEnabled(false);
	
	adapter = new LocalFileAdapter(this);
	adapter.setMode(mode);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
	
	((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
	((View)listView.getParent()).setPadding(0,0,0,0);
	
	naviBar = (FileExploreNaviBar) findViewById(R.id.local_accompany_explore_navi);
	naviBar.setDirChangingRequestListener(this);
	
	TextView root = (TextView) findViewById(R.id.local_accompany_explore_navi_txt_root);
	root.setOnClickListener(this);
	
	noSdcardView = (TextView) findViewById(R.id.local_accompany_explore_no_sdcard);
	
	File sdcard = Environment.getExternalStorageDirectory();
	
	root.setText("根目录");
	// Without mounted storage no listing starts and currentDir stays null; only the navigation bar
	// shows the storage path.
	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    noSdcardView.setVisibility(View.VISIBLE);
	    listView.setVisibility(View.INVISIBLE);
	    naviBar.setCurDir(sdcard);
	} else {
	    noSdcardView.setVisibility(View.INVISIBLE);
	    listView.setVisibility(View.VISIBLE);
	    
	    String lastBrowsedDir = LocalScanner.readPref(this, "last_browsed_dir", sdcard.getPath());
	   
	    File dir = new File(lastBrowsedDir);
	    // Climbs from the saved directory to its nearest existing ancestor, stopping at the
	    // storage root. Example: saved /sdcard/Music/Old no longer exists, /sdcard/Music does, so
	    // /sdcard/Music is opened. A saved "/" exists and is kept as is.
	    while (!dir.equals(sdcard)) {
		if (dir.exists()) {
		    break;
		}
		dir = dir.getParentFile();
	    }
	    
	    navigateTo(dir);
	}
    }

    private void navigateTo(File dir) {
	currentDir = dir;
	naviBar.setCurDir(dir);
	
	// Read after setCurDir, so it is the depth of the directory being entered.
	int depth = naviBar.getDepth();
	int scrollStackSize = scrollPositions.size();
	
	// remember the scroll position of the level being left
	if (depth > scrollStackSize) {
	    // The list still shows the previous directory here, because the new listing has not
	    // started yet.
	    int scrollPos = listView.getFirstVisiblePosition();
	    int scrollTop = 0;
	    
	    if (listView.getChildCount() > 0) {
		scrollTop = listView.getChildAt(0).getTop();
	    }
	    
	    // Pads with {0, 0} so the saved entry lands at index depth-1. Example: depth 4 with one
	    // entry adds two pads, then the saved entry makes the size 4. Going up or sideways (depth
	    // <= size) saves nothing.
	    for (; scrollStackSize < depth - 1; scrollStackSize = scrollPositions.size()) {
		scrollPositions.add(new int[] {0, 0});
	    }
	    
	    scrollPositions.add(new int[] {scrollPos, scrollTop});
	}
	
	if (directoryListing != null) {
	    directoryListing.cancelQuickScan();
	}
	
	directoryListing = new LocalAccompanyFolderTask(this);
	directoryListing.startQuickScan(dir);
    }

    @Override
    public void onClick(View v) {
	int vid = v.getId();
	
	switch (vid) {
	case R.id.topbar_btn_back:
	    finish();
	    break;
	    
	case R.id.local_accompany_explore_bottom_import:
	    // The import bar only takes effect in file-selection mode.
	    if (mode == 0) {
		importSelected();
	    }
	    
	    break;
	
	case R.id.local_accompany_explore_scan_bttn_cancel:
	    if (folderScanner != null) {
		folderScanner.cancelScan();
		folderScanner = null;
	    }
	    
	    break;
	    
	case R.id.topbar_txtbtn_right:
	    // A scan replaces browsing: the selection is dropped, both tasks stop, and a new scan of
	    // the current directory starts.
	    bottomBar.setVisibility(View.INVISIBLE);
	    adapter.clearSelection();
	    
	    if (directoryListing != null) {
		directoryListing.cancelQuickScan();
		directoryListing = null;
	    }
	    
	    if (folderScanner != null) {
		folderScanner.cancelScan();
		folderScanner = null;
	    }
	    
	    folderScanner = new LocalAccompanyScanTask(this);
	    folderScanner.startScan(currentDir);
	    
	    break;
	    
	case R.id.local_accompany_explore_navi_txt_root:
	    navigateTo(ROOT_DIR);
	    break;
	    
	default:
	    break;
	}
    }

    /**
     * The bar is hidden even when nothing ends up being imported.
     */
    private void importSelected() {
	bottomBar.setVisibility(View.INVISIBLE);
	
	List<FileItem> items = adapter.getSelectedItems();
	if (items == null || items.size() == 0) {
	    return;
	}
	
	ImportTask task = new ImportTask();
	task.startImport(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
	// Positions include list header rows. Example: with one header, position 3 is adapter index 2.
	if (index < listView.getHeaderViewsCount()) {
	    return;
	}
	
	index -= listView.getHeaderViewsCount();
	
	// Only directory and file rows respond; any other row view is ignored.
	if (!(view instanceof LocalFileItemViewDir
		|| view instanceof LocalFileItemViewFile)) {
	    return;
	}
	
	ScanItem item = adapter.getItemAt(index);
	if (item == null) {
	    return;
	}
	
	if (item instanceof DirectoryItem) {
	    File dir = ((DirectoryItem) item).getFile();
	    
	    // The directory may have vanished since it was listed, so it is checked again.
	    if (dir != null && dir.exists()) {
		navigateTo(dir);
	    }
	} else if (item instanceof FileItem) {
	    switch (mode) {
	    case 0:
		boolean selected = adapter.isItemSelected(index);
			
		adapter.setItemSelected(index, !selected);
		adapter.notifyDataSetChanged();
			
		// The import bar is visible exactly while at least one file is selected.
		if (adapter.getSelectedCount() > 0) {
		    if (bottomBar.getVisibility() == View.INVISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
		    }
		}
		
		break;
			
	    case 1:
		if (item instanceof LyricItem) {
		    // The pending song is taken and cleared at once so it is used once; with none pending
		    // the screen simply closes.
		    SongInfo info = LocalScanner.getCurrentInfo();
		    LocalScanner.setCurrentInfo(null);
		    
		    if (null == info) {
			finish();
			break;
		    }
		    
		    LyricItem lyric = (LyricItem) item;
		    info.setLyricFormat(lyric.getFormat());
		    info.setLyricPath(lyric.getPath());
		    
		    // The broadcast goes out only on a successful update, but the screen closes either
		    // way. Picking a non-lyric file in this mode also just closes it.
		    boolean success = AudioDatabase.getInstance().updateAudio(this, info);
		    if (success) {
			Intent intent = new Intent(ACTION_NEW_IMPORTED);
			sendBroadcast(intent);
		    }
		}
		
		finish();
		break;
		
	    default:
		break;
	    }
	}
    }

    class FinishReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    if (ACTION_FINISH.equals(action)) {
		finish();
	    } else if (LocalAccompanyScanResultActivity.ACTION_NEW_IMPORTED.equals(action)) {
		adapter.refreshFromRepository();
	    }
	}
    }
    
    class MediaReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    // On mount, any running tasks are stopped and the start directory is resolved again, as in
	    // initViews.
	    if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
		listView.setVisibility(View.VISIBLE);
		noSdcardView.setVisibility(View.INVISIBLE);
		
		if (directoryListing != null) {
		    directoryListing.cancelQuickScan();
		    directoryListing = null;
		}
		
		if (folderScanner != null) {
		    folderScanner.cancelScan();
		    folderScanner = null;
		}
		
		File sdcard = Environment.getExternalStorageDirectory();
		String lastBrowsedDir = LocalScanner.readPref(LocalAccompanyExploreActivity.this, "last_browsed_dir", sdcard.getPath());
		   
		File dir = new File(lastBrowsedDir);
		while (!dir.equals(sdcard)) {
		    if (dir.exists()) {
			break;
		    }
		    dir = dir.getParentFile();
		}
		    
		navigateTo(dir);
	    } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
		    || Intent.ACTION_MEDIA_EJECT.equals(action)
		    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
		    || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
		// Saved before currentDir is cleared below, so a later mount can return to it.
		String dir = (currentDir == null ? null : currentDir.getPath());
		if (null != currentDir) {
		    LocalScanner.writePref(LocalAccompanyExploreActivity.this, "last_browsed_dir", dir);
		}
		
		listView.setVisibility(View.INVISIBLE);
		noSdcardView.setVisibility(View.VISIBLE);
		
		if (directoryListing != null) {
		    directoryListing.cancelQuickScan();
		    directoryListing = null;
		}
		
		adapter.clearItems();
		currentDir = null;
		scrollPositions.clear();
	    }
	}
    }

    @Override
    public void onDirChangeRequest(File dir) {
	navigateTo(dir);
    }
    
    /**
     * The background result is {imported accompaniment count, imported lyric count}, as the toasts
     * show; null means the import failed.
     */
    class ImportTask extends AsyncTask<List<FileItem>, Void, int[]> {

	LoadingDialog progressDialog;
    	
	@Override
	protected int[] doInBackground(List<FileItem>... params) {
	    return runImport(params);
	}

	@Override
	protected void onPostExecute(int[] result) {
	    onImportFinished(result);
	}

	@Override
	protected void onPreExecute() {
	    // Runs on the UI thread before the background work, so the dialog is showing while the
	    // import runs.
	    progressDialog = LoadingDialog.create(LocalAccompanyExploreActivity.this);
	    progressDialog.setMessage("正在导入，请稍后...");
	    progressDialog.show();
	}
	
	protected int[] runImport(List<FileItem>... params) {
	    // Only the first list passed to startImport is imported.
	    return AudioDatabase.getInstance().importItems(LocalAccompanyExploreActivity.this, params[0]);
	}
	
	/**
	 * Example: {3, 0} shows a toast for 3 accompaniments only. {0, 0} shows the "nothing imported"
	 * toast and sends no broadcast.
	 */
	protected void onImportFinished(int[] result) {
	    progressDialog.dismiss();
	    progressDialog = null;
	    
	    if (result == null) {
		ToastUtils.showShort(LocalAccompanyExploreActivity.this, "导入失败");
	    } else {
		adapter.clearSelection();
		
		if (result[0] == 0 && result[1] == 0) {
		    ToastUtils.showShort(LocalAccompanyExploreActivity.this, "未导入任何伴奏或歌词");
		} else {
		    if (result[0] == 0) {
			ToastUtils.showShort(LocalAccompanyExploreActivity.this, "成功导入" + result[1] + "首lrc歌词");
		    } else if (result[1] == 0) {
			ToastUtils.showShort(LocalAccompanyExploreActivity.this, "成功导入" + result[0] + "首mp3伴奏");
		    } else {
			ToastUtils.showShort(LocalAccompanyExploreActivity.this, "成功导入" + result[0] + "首mp3伴奏和" + result[1] + "首lrc歌词");
		    }
		    
		    adapter.notifyDataSetChanged();
		
		    Intent intent = new Intent(ACTION_NEW_IMPORTED);
		    sendBroadcast(intent);
		}
	    }
	}
	
	/**
	 * From API 11 onward plain execute() runs tasks one after another, so the thread pool is
	 * chosen. An exception from starting, such as a task already run, is printed and swallowed,
	 * and no dialog appears.
	 */
	@TargetApi(11)
	public void startImport(List<FileItem>... params) {
	    try {
		if (Build.VERSION.SDK_INT >= 11) {
		    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
		    execute(params);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
		
    }
}
