/*
 * Shows one event's details page in a WebView under a title bar that hides while the page scrolls.
 * onCreate reads the event id, title and page URL from the launching intent, derives a per-event
 * cache file in the offline data directory, wires the views, then posts a WebPageLoader to the
 * main-thread handler. readCache and saveCache read and overwrite that file's raw bytes.
 * WebScrollListener turns each scroll into onStackPush(55) or onStackPop(55) according to
 * scrollDirection, and those hide or show topMenuBar. The activity adds itself to ActivityStack in
 * onCreate and removes itself in onDestroy.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.CustomWebView;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EventInfoActivity extends BasicActivity {

	public int lastScrollY;
	/**
	 * Sign read by WebScrollListener: negative shows the menu bar, positive hides it, and zero
	 * leaves it alone.
	 */
	public int scrollDirection;
	/** Y of the last press on the page, and the page scroll at that moment (DragTouchListener). */
	int downY;
	int downScrollY;

	private PullnReleaseContainer pullContainer;
	public int pageSize;
	private int eventId;
	private String eventTitle;
	String eventInfoUrl;
	private File cacheFile;

	private BasicTopMenubar topMenuBar;
	private LinearLayout menuBarHide;

	private ImageButton backButton = null;
	CustomWebView webView = null;

	boolean pageLoaded = false;

	Handler handler = new Handler(Looper.getMainLooper());

	boolean menuOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.event_info);

		Intent intent = getIntent();
		eventId = intent.getIntExtra("event_id", 0);
		eventTitle = intent.getStringExtra("event_title");
		eventInfoUrl = intent.getStringExtra("event_info_url");

		Log.d("EventInfoActivityLOG", "mEventInfoUrl=" + eventInfoUrl);
		// A missing event_id extra gives id 0. With id 12 the cache file is named event_info12html
		// inside offlineDataDir.
		cacheFile = new File(StoragePaths.offlineDataDir, "event_info"
				+ eventId + "html");

		((TextView) findViewById(R.id.event_info_txt_title)).setText(eventTitle);
		
		backButton = (ImageButton) findViewById(R.id.event_info_goback);
		backButton.setOnClickListener(new FinishOnClickListener(this));

		webView = (CustomWebView) findViewById(R.id.event_info_webview);
		webView.setOnScrollListener(new WebScrollListener());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// A plain WebViewClient makes links load inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setOnTouchListener(new DragTouchListener(this));
		webView.addJavascriptInterface(new JavascriptHandle(),
				"MyWebViewHandle");
		// Posting, rather than calling, runs the loader only after onCreate returns, once the menu
		// bar and pull container below are set up.
		handler.post(new WebPageLoader(this));

		topMenuBar = (BasicTopMenubar) findViewById(R.id.event_info_top_bar);
		menuBarHide = (LinearLayout) findViewById(R.id.event_info_menubar_hide);

		pullContainer = (PullnReleaseContainer) findViewById(R.id.event_info_container);
		pullContainer
				.setOnMenuStatusListenter(new PullReleaseStateProvider(this));
		// WebScrollListener restores this same tolerance when oldhScroll is negative.
		pullContainer.setTopTolerance(ScreenUtil2.getTopBarFullHeight(this));

		((View) pullContainer.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View) pullContainer.getParent()).setPadding(0, 0, 0, 0);
		ActivityStack.add(this);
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

	/**
	 * A RuntimeException from showing the toast is printed and swallowed, so callers never see it.
	 */
	final void showLoadFailedToast() {
		try {
			ToastUtils.showShort(this, "加载失败.");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the whole cache file as bytes, in an array sized by available(), or null when the
	 * file is absent or opening or reading it throws.
	 */
	final byte[] readCache() {
		byte[] content = null;
		if (cacheFile.exists()) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(cacheFile);
				content = new byte[stream.available()];
				stream.read(content);
				stream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Overwrites the cache file with response. A missing offlineDataDir is created with a single
	 * mkdir. The method returns without writing if the file cannot be created, and skips the write
	 * when the file is not writable. IO errors are printed, not thrown.
	 */
	void saveCache(byte[] response) {
		if (!StoragePaths.offlineDataDir.exists()) {
			StoragePaths.offlineDataDir.mkdir();
		}
		File file = cacheFile;
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		if (file.canWrite()) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(response);
				out.flush();
				out.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// Opens every clicked link in an external viewer
	class EventWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("EventInfoActivityLOG", "url = " + url);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onStackPush(int status) {
		if (status == 55 && topMenuBar != null
				&& topMenuBar.isMenubarShown()) {
			topMenuBar.hideMenubar();
		}
	}

	@Override
	protected void onStackPop(int status) {
		if (status == 55 && topMenuBar != null
				&& topMenuBar.isHidden()) {
			topMenuBar.showMenubar();
		}

	}

	@Override
	protected void onStackClear(int status) {
		if (status == 55 && topMenuBar != null
				&& topMenuBar.isHiddenState()) {
			topMenuBar.showMenubarDirectly();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
	}

	public int menuOffsetTop = 0;
	public int menuOffsetBottom = 0;

	class WebScrollListener implements
			CustomWebView.WebViewScrollListener {

		@Override
		public void onScroll(int vScroll, int hScroll, int oldvScroll,
				int oldhScroll) {

			// The branch follows the scrollDirection field, not the vScroll and oldvScroll values
			// passed in.
			if (scrollDirection < 0) {
				if (oldhScroll < 0) {
					pullContainer.setTopTolerance(ScreenUtil2
							.getTopBarFullHeight(EventInfoActivity.this));
				}
				onStackPop(55);
			} else if (scrollDirection > 0) {
				onStackPush(55);
			}
		}
	}

	class JavascriptHandle {

	}

}
