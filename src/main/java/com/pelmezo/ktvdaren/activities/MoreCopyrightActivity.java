/*
 * Shows a page of HTML in a web view inside a pull-to-refresh container, preferring a copy cached
 * on disk over loading it from the server. Each time the window gains focus it loads the cached
 * bytes if readCachedStatement returns any; otherwise it shows a loading popup and loads the
 * server URL. In both cases it then starts a ServiceRequest for the same page and hands this
 * activity to the response handler. The handler can reach writeCachedStatement, which is
 * package-visible. The loadingDialog field is shared by these paths and is dismissed on a cache
 * hit, on failure, when a page finishes and on destroy.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.CustomWebView;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MoreCopyrightActivity extends BasicActivity {

	public int downY;

	public int dragDistance;

	public int upY;

	private CommonPopupWindow loadingDialog;

	private ImageButton backButton = null;

	private PullnReleaseContainer menuContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or those calls find nothing.
		this.setContentView(R.layout.more_copyright_activity);

		findViewById(R.id.more_main_copyright)
				.setBackgroundResource(R.drawable.new_set_bg);
		findViewById(R.id.more_main_copyright).setPadding(0, 0, 0, 0);
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new CopyrightBackClickListener(this));

		TextView titleTv = (TextView) findViewById(R.id.topbar_txt_title);
		titleTv.setText("版权声明");

		webView = (CustomWebView) findViewById(R.id.wv);

		webView.setOnScrollListener(new CopyrightScrollListener());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		// ARGB 0 is fully transparent, so the new_set_bg background shows through the page.
		webView.setBackgroundColor(0);

		// A plain client keeps link navigation inside this view; onWindowFocusChanged swaps it for
		// the error client.
		webView.setWebViewClient(new WebViewClient());
		webView.setOnTouchListener(new CopyrightTouchListener(this));

		menuContainer = (PullnReleaseContainer) findViewById(R.id.more_copyright_Container);
		menuContainer.setOnMenuStatusListenter(new CopyrightPullRefreshCallbacks(this));
		menuContainer.setTopTolerance(0);

	}

	CustomWebView webView = null;

	public int downScrollY = 0;

	public int scrollY = 0;

	/**
	 * The handler is bound to the main looper, so posted work runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Focus can return many times, for example after a popup closes, and every return reloads
		// the page and sends a new request.
		if (hasFocus) {
			try {
				webView.setWebViewClient(new CopyrightWebViewErrorClient(this));
				byte[] statement = readCachedStatement();
				String url;
				if (statement != null) {
					if (loadingDialog != null) {
						// A popup from an earlier focus gain is dismissed, because a cached page
						// needs no loading indicator.
						loadingDialog.scheduleTryDismiss();
					}
					url = new String(statement);
					// The bytes are turned into text with the platform default charset before they
					// are handed over as "utf-8".
					webView.loadDataWithBaseURL("", url, "text/html", "utf-8", "");
				} else {
					// No offline copy yet: show a loading popup and load the page from the server
					if (loadingDialog != null) {
						loadingDialog.scheduleTryDismiss();
					}
					// The previous popup is scheduled for dismissal before its reference is
					// replaced, so it is not orphaned.
					loadingDialog = new CommonPopupWindow(this);
					loadingDialog.showFor("正在加载...", 0, 0, false, null);
					loadingDialog.showNow();

					webView.loadUrl(ServerUrls.serviceV2Url + "statement.aspx");
				}

				// The request is sent even after a cache hit, so the shown copy can be refreshed.
				ServiceRequest cpRequest = new ServiceRequest("statement.aspx",
						"", "");

				cpRequest.execute(new CopyrightResponseHandler(this));

			} catch (Exception e) {
				e.printStackTrace();
				// After any exception the cache is tried again; only when it is empty does the
				// user see the failure message.
				byte[] statement = readCachedStatement();
				String url;
				if (statement != null) {
					url = new String(statement);
					webView.loadDataWithBaseURL("", url, "text/html", "utf-8", "");
				} else {
					showLoadFailed();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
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
	 * Closes the popup, then shows a toast; a RuntimeException from the toast is logged rather
	 * than thrown.
	 */
	final void showLoadFailed() {
		if (loadingDialog != null) {
			loadingDialog.scheduleTryDismiss();
		}
		try {
			ToastUtils.showShort(this, "加载协议失败.");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// Reads the offline copy of the page; null when there is none or it cannot be read
	private byte[] readCachedStatement() {

		byte[] data = null;
		FileInputStream fis;

		File offlineData = StoragePaths.copyrightFile;

		if (offlineData.exists()) {
			try {
				fis = new FileInputStream(offlineData);
				// The buffer size comes from available(). A 0-byte file yields an empty array, not
				// null, so the caller loads an empty page rather than the server URL.
				data = new byte[fis.available()];
				fis.read(data);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;

	}

	// Stores the page as the offline copy
	void writeCachedStatement(byte[] data) {
		FileOutputStream fos;

		if (!StoragePaths.offlineDataDir.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			StoragePaths.offlineDataDir.mkdir();
		}

		File offlineData = StoragePaths.copyrightFile;

		if (!offlineData.exists()) {

			try {
				offlineData.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				// If the file cannot be created, nothing is written.
				return;
			}
		}

		// When the file is not writable, the write is skipped silently. When it is writable,
		// FileOutputStream truncates the old content first.
		if (offlineData.canWrite()) {
			try {
				fos = new FileOutputStream(offlineData);
				fos.write(data);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStackPush(int activityId) {
		// The activityId argument is ignored. Id 30 is reported only when this activity's own id
		// is 30 and it has a parent group.
		if (this.getActivityId() == 30
				&& this.getParentGroup() != null) {
			this.getParentGroup().onWindowCreated(30);
		}
	}

	@Override
	protected void onStackPop(int activityId) {
		if (30 == this.getActivityId()
				&& this.getParentGroup() != null) {
			this.getParentGroup().onWindowDestroyed(30);
		}
	}

	@Override
	protected void onStackClear(int activityId) {
		if (30 == this.getActivityId()
				&& this.getParentGroup() != null) {
			// A cleared stack is reported to the parent as a pause, not a destroy.
			this.getParentGroup().onWindowPaused(30);
		}
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before super.onDestroy so it does not outlive the window.
		if (loadingDialog != null) {
			loadingDialog.scheduleTryDismiss();
		}
		super.onDestroy();
	}

	/**
	 * Client that closes the loading popup once a page finishes loading.
	 */
	class CopyrightPageFinishedClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadingDialog != null) {
				loadingDialog.scheduleTryDismiss();
			}
		}
	}

	/**
	 * Scroll events are received and ignored.
	 */
	class CopyrightScrollListener implements CustomWebView.WebViewScrollListener {

		@Override
		public void onScroll(int newX, int newY, int oldX, int oldY) {
		}
	}

}
