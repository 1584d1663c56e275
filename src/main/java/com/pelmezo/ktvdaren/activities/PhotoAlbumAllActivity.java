/*
 * Declares an activity that registers as a list scroll listener and overrides the stack push, pop
 * and clear hooks of BasicActivity. Every one of these callbacks has an empty body, so none of the
 * events changes anything. The paging, retry and selection fields are only initialised here.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import com.pelmezo.ktvdaren.popup.AlbumPopupBase;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

import java.util.ArrayList;

public class PhotoAlbumAllActivity extends BasicActivity implements
		AbsListView.OnScrollListener {

	private String logTag = "PhotoAlbumActivityLOG";
	private int pageSize = 0;
	private Handler handler = new Handler();
	private long lastRequestTime = 0;
	/**
	 * 120 * 1000 milliseconds, that is two minutes.
	 */
	private final long timeoutMillis = 120 * 1000;
	CommonPopupWindow loadingDialog = null;
	/**
	 * Bound to the main looper, so work posted here runs on the UI thread; handler, made without a
	 * looper, uses the looper of the thread that constructs the activity.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	private int pageIndex = 0;;
	private int loadedCount = 0;
	private int totalCount = 0;
	private int stepSize = 1;
	private int errorCount = 0;
	private int retryCount = 0;
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	private AlbumPopupBase userInfo = null;
	private boolean isLoading = false;
	private int lastPosition = -2;
	private int currentPosition = -2;
	private Intent resultIntent = null;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onStackPush(int type) {

	}

	@Override
	protected void onStackPop(int type) {

	}

	@Override
	protected void onStackClear(int type) {

	}

}
