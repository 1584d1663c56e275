/*
 * Shows the grouped list left by a folder scan and lets the user import selected files (mode 0) or
 * attach a chosen lyric to the pending song (mode 1). The list comes from LocalScanner's shared
 * scan-result slot on first creation. Imports run on a background task and broadcast this class's
 * ACTION_NEW_IMPORTED, which the explore screen listens for to refresh. Attaching a lyric
 * successfully also broadcasts the explore screen's finish action, so both screens close.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.LocalFileGroupAdapter;
import com.pelmezo.ktvdaren.model.LocalFileItemViewFile;
import com.pelmezo.ktvdaren.model.LocalFileItemViewGroup;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.recording.scan.FileItem;
import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.LyricItem;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

public class LocalAccompanyScanResultActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String ACTIVITY_TAG = LocalAccompanyScanResultActivity.class.getSimpleName();
    
    /**
     * Received by LocalAccompanyExploreActivity's FinishReceiver, which reloads its adapter.
     */
    public static final String ACTION_NEW_IMPORTED = LocalAccompanyScanResultActivity.class.getName() + ".newImported";
    
    private PullToRefreshListView listView;
    private View bottomBar;
    private LocalFileGroupAdapter adapter;
    
    private int topHeadHeight;
    private int bottomFooterHeight;
    
    /**
     * Read from LocalScanner in initViews: 0 selects files to import, 1 chooses a lyric.
     */
    private int mode;
    
    /**
     * May be null when the shared slot was empty; it is handed to the adapter unchanged.
     */
    private List<ScanItem> result;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.local_accompany_result_activity);
	
	initViews();
    }

    @Override
    protected void onResume() {
	super.onResume();
	com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
	super.onPause();
	com.umeng.analytics.MobclickAgent.onPause(this);
    }

    private void initViews() {
	mode = LocalScanner.getPairMode();
	
	topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
	bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
	
	findViewById(R.id.topbar_btn_back).setOnClickListener(this);
	
	TextView title = (TextView) findViewById(R.id.topbar_txt_title);
	// Any other mode leaves the title as the layout sets it.
	switch (mode) {
	case 0:
	    title.setText("查找歌曲");
	    break;
	    
	case 1:
	    title.setText("选择歌词");
	    break;
	}
	
	bottomBar = findViewById(R.id.local_accompany_result_bottombar);
	bottomBar.findViewById(R.id.local_accompany_result_bottom_import).setOnClickListener(this);
	
	listView = (PullToRefreshListView) findViewById(R.id.local_accompany_result_listview);
	// Only the top bar is added here, as this screen has no navigation strip.
	listView.setTopHeadHeight(topHeadHeight);
	listView.setBottomFooterHeight(bottomFooterHeight);
	listView.setHeaderDividersEnabled(false);
	
	// The scan result is held in one shared slot, which is taken once and then cleared. A screen
	// recreated after a configuration change, such as a rotation, gets the old screen's list back.
	result = (List<ScanItem>) getLastNonConfigurationInstance();
	if (result == null) {
	    result = LocalScanner.getScanResult();
	    LocalScanner.setScanResult(null);
	}
	
	adapter = new LocalFileGroupAdapter(this);
	adapter.setItems(result);
	adapter.setMode(mode);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
	
	((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
	((View)listView.getParent()).setPadding(0,0,0,0);
    }

    /** Keeps the scan result for the recreated screen; the selection starts afresh there. */
    @Override
    public Object onRetainNonConfigurationInstance() {
	adapter.clearSelection();
	return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
	// Positions include header rows, so they are shifted to adapter indexes. Example: one header
	// makes position 1 index 0.
	if (index < listView.getHeaderViewsCount()) {
	    return;
	}
	
	index -= listView.getHeaderViewsCount();
	
	// Group header rows pass this check too; what getItemAt returns for them is decided by the
	// adapter.
	if (!(view instanceof LocalFileItemViewFile
		|| view instanceof LocalFileItemViewGroup)) {
	    return;
	}
	
	switch (mode) {
	case 0:
	    // Null items are ignored; otherwise selection toggles and the import bar is shown exactly
	    // while the selected count is above zero.
	    if (adapter.getItemAt(index) != null) {
		adapter.setItemSelected(index, !adapter.isItemSelected(index));
		adapter.notifyDataSetChanged();
		if (adapter.getSelectedCount() > 0) {
		    if (bottomBar.getVisibility() == View.INVISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
		    }
		}
	    }
	    
	    break;
	    
	case 1:
	    ScanItem item = adapter.getItemAt(index);
	    // Unlike the explore screen, a non-lyric pick here leaves the screen open.
	    if (item == null || !(item instanceof LyricItem)) {
		break;
	    }
	    
	    // The pending song is taken and cleared so it is used once; with none pending the screen
	    // just closes.
	    SongInfo info = LocalScanner.getCurrentInfo();
	    LocalScanner.setCurrentInfo(null);
	    
	    if (null == info) {
		finish();
		break;
	    }
	    
	    LyricItem lyric = (LyricItem) item;
	    info.setLyricFormat(lyric.getFormat());
	    info.setLyricPath(lyric.getPath());
	    
	    // Only on success are the explore screen told to refresh and to close; on failure just
	    // this screen closes.
	    boolean success = AudioDatabase.getInstance().updateAudio(this, info);
	    if (success) {
		Intent intent = new Intent(ACTION_NEW_IMPORTED);
		sendBroadcast(intent);
		
		intent = new Intent(LocalAccompanyExploreActivity.ACTION_FINISH);
		sendBroadcast(intent);
	    }
	    
	    finish();
	    break;
	}
    }

    @Override
    public void onClick(View view) {
	int id = view.getId();
	
	switch (id) {
	case R.id.topbar_btn_back:
	    finish();
	    break;
	    
	case R.id.local_accompany_result_bottom_import:
	    importSelected();

	    break;
	    
	default:
	    break;
	}
    }

    private void importSelected() {
	// Importing applies only to file-selection mode.
	if (mode != 0) {
	    return;
	}
	
	bottomBar.setVisibility(View.INVISIBLE);
	
	List<FileItem> items = adapter.getSelectedItems();
	if (items == null || items.size() == 0) {
	    return;
	}
	
	ScanImportTask task = new ScanImportTask();
	task.startImport(items);
    }
    
    /**
     * Result is {imported accompaniment count, imported lyric count}, as the toasts show; null
     * means failure.
     */
    class ScanImportTask extends AsyncTask<List<FileItem>, Void, int[]> {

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
	    progressDialog = LoadingDialog.create(LocalAccompanyScanResultActivity.this);
	    progressDialog.setMessage("正在导入，请稍后...");
	    progressDialog.show();
	}
	
	protected int[] runImport(List<FileItem>... params) {
	    // Only the first list passed to startImport is imported.
	    return AudioDatabase.getInstance().importItems(LocalAccompanyScanResultActivity.this, params[0]);
	}
	
	/**
	 * Example: {0, 2} shows a toast for 2 lyrics only; {0, 0} shows the "nothing imported" toast
	 * and sends no broadcast.
	 */
	protected void onImportFinished(int[] result) {
	    progressDialog.dismiss();
	    progressDialog = null;
	    
	    if (result == null) {
		ToastUtils.showShort(LocalAccompanyScanResultActivity.this, "导入失败");
	    } else {
		adapter.clearSelection();
		
		if (result[0] == 0 && result[1] == 0) {
		    ToastUtils.showShort(LocalAccompanyScanResultActivity.this, "未导入任何伴奏或歌词");
		} else {
		    if (result[0] == 0) {
			ToastUtils.showShort(LocalAccompanyScanResultActivity.this, "成功导入" + result[1] + "首lrc歌词");
		    } else if (result[1] == 0) {
			ToastUtils.showShort(LocalAccompanyScanResultActivity.this, "成功导入" + result[0] + "首mp3伴奏");
		    } else {
			ToastUtils.showShort(LocalAccompanyScanResultActivity.this, "成功导入" + result[0] + "首mp3伴奏和" + result[1] + "首lrc歌词");
		    }
		    
		    adapter.notifyDataSetChanged();
		
		    Intent intent = new Intent(ACTION_NEW_IMPORTED);
		    sendBroadcast(intent);
		}
	    }
	}    	
	
	/**
	 * From API 11 onward plain execute() is serial, so the thread pool is chosen. Start-up
	 * exceptions are printed and swallowed, leaving no dialog.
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
