/*
 * Displays a web page given by intent extras inside a CustomWebView, with a title bar, an optional
 * share button and a loading bar. onCreate reads the extras, wires up the view clients and the
 * JsBridge, then loads the URL with the user id and the shared network parameters appended.
 * WebViewClientImpl and WebChromeClientImpl drive the progress bar through setLoading and report
 * load errors. Scripts in the page call JsBridge methods to close the page, post navigation
 * messages to BroadCastServer, or open player, profile and nested web pages. The back key first
 * walks the web history before finishing the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.CustomWebView;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.NetConfigHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Choice;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在webview上显示传入网址的网页内容
 */
public class WebviewInfoActivity extends BasicActivity {
	private ProgressBar progressBar;
	private ImageButton backButton = null;
	CustomWebView webView = null;

	// 当前广告栏里面的广告id。
	private int activityId;
	// 传入的网址
	private String pageUrl;
	// 本页面标题，以便进行界面显示
	private String pageTitle;
	// 页面标题控件。
	private TextView titleView;
	// 分享展示页面。
	protected ShareDialog resultHandler;
	// 需要分享的选项。
	Choice shareEntity;

	public int flagOne = 0;
	public int flagTwo = 0;

	Handler mainHandler = new Handler(Looper.getMainLooper());

	private File cacheFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_info);
		// 获取控件
		Intent intent = getIntent();
		// This defaults to 0 when the extra is missing, which is always the case for pages opened
		// from JsBridge navigation.
		activityId = intent.getIntExtra("webview_id", 0);
		pageTitle = intent.getStringExtra("webview_title");
		pageUrl = intent.getStringExtra("webview_info_url");
		
		// The file name is built from the id, so id 7 gives "webview_info7html" in offlineDataDir.
		cacheFile = new File(StoragePaths.offlineDataDir, "webview_info" + activityId + "html");

		titleView = (TextView) this.findViewById(R.id.topbar_txt_title);
		titleView.setText(pageTitle);
		titleView.setFocusable(true);
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new WebBackClickListener(this));

		// 判断是否包括分享信息选项。需要自行判断在intent中是否有Choice对象。
		Serializable serializableExtra = intent.getSerializableExtra("shareEntity");
		// The share button appears only when the extra is a Choice; otherwise it keeps its layout
		// visibility and shareEntity stays null.
		if (serializableExtra != null && (serializableExtra instanceof Choice)) {
			View rightButton = this.findViewById(R.id.topbar_btn_right1);
			rightButton.setVisibility(View.VISIBLE);
			((ImageView) rightButton).setImageResource(R.drawable.light_share_n);

			shareEntity = (Choice) serializableExtra;
			rightButton.setOnClickListener(new InviteFriendClickListener(this));
		}
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
		// 以下为webview相关设置
		webView = (CustomWebView) findViewById(R.id.webview_info_webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		webView.requestFocusFromTouch();

		// 设置与网页的交互接口
		webView.addJavascriptInterface(new JsBridge(), "MyWebViewHandle");

		webView.getSettings().setJavaScriptEnabled(true);
		// 透明背景
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new WebViewClientImpl());
		webView.setWebChromeClient(new WebChromeClientImpl());
		// 界面设置完毕，开始加载网页
		try {
			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append(pageUrl).append(pageUrl != null && pageUrl.indexOf('?') >= 0 ? '&' : '?');

			Map<String, String> map = NetworkManager.getInstance().getCommonParams();
			uriBuilder.append("userid").append('=').append(AccountManager.getInstance().getCurrentUid(this));
			for (Map.Entry<String, String> entry : map.entrySet()) {
				uriBuilder.append('&').append(entry.getKey()).append('=').append(entry.getValue());
			}
			webView.loadUrl(uriBuilder.toString());
		} catch (Exception e) {
			showLoadFailedToast();
			e.printStackTrace();
		}
		ActivityStack.add(this);
	}

	/**
	 * Shows the progress bar when a page starts and hides it when the page finishes or fails. It
	 * also routes the custom thunderstone scheme out of the WebView.
	 */
	class WebViewClientImpl extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("WebviewInfoActivityLOG", "onPageFinished url = " + url);
			setLoading(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || !url.startsWith("thunderstone://")) {
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			setLoading(true);
			Log.d("WebviewInfoActivityLOG", "onPageStarted url = " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d("WebviewInfoActivityLOG", "onLoadResource url = " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			Log.d("WebviewInfoActivityLOG", "onReceivedHttpAuthRequest host = " + host + "   realm = " + realm);

			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@TargetApi(11)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Log.d("WebviewInfoActivityLOG", "SSSSSSSSSSSSSSSSSSSSSSS 1 url = " + url);
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * The bar is hidden before the toast, so a failed load never leaves the spinner visible.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			setLoading(false);
			showLoadFailedToast();
		}
	}

	/**
	 * 处理网页的JS确认框及加载进度。
	 */
	class WebChromeClientImpl extends WebChromeClient {

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// Returning true tells the WebView that the app answers the confirm. The JsResult is
			// passed to both button listeners, so the script stays blocked until one of them is
			// pressed.
			new AlertDialog.Builder(WebviewInfoActivity.this).setTitle("App Titler").setMessage(message)
					.setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
					.setNegativeButton(android.R.string.cancel, new JsCancelClickListener(this, result)).create()
					.show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden rather than filled. It is only shown again by onPageStarted
			// for the next page.
			if (newProgress == 100) {
				setLoading(false);
			} else {
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Its public methods form the script-facing API registered as MyWebViewHandle. Parameters come
	 * straight from page script, so any value, including null strings, may arrive.
	 */
	class JsBridge {

		/**
		 * 使用toast显示提交结果，成功时关闭本页面
		 * 
		 * @param mResult
		 *            大于等于1为成功
		 * 
		 * @param mMessage
		 *            显示信息
		 */
		public void getButtomConfirmResult(int mResult, String mMessage) {
			Log.d("WebviewInfoActivityLOG", "getButtomConfirmResult mResult = " + mResult + "   mMessage = "
					+ mMessage);
			// A result of 1 or more shows a long toast and closes the page; 0 or a negative value
			// shows a short toast and the page stays open.
			if (mResult >= 1) {
				ToastUtils.showLong(WebviewInfoActivity.this, mMessage);
				WebviewInfoActivity.this.finish();
			} else {
				ToastUtils.showShort(WebviewInfoActivity.this, mMessage);
			}
		}

		/**
		 * 点击弹窗取消后返回
		 * 
		 * @param mResult
		 * @param mMessage
		 */
		public void getButtomCancleResult(int mResult, String mMessage) {
			Log.d("WebviewInfoActivityLOG", "getButtomCancleResult mResult = " + mResult + "   mMessage = " + mMessage);

		}

		/**
		 * 通过广播服务发送跳转到歌曲列表界面的消息
		 * 
		 * @param pShowFlag
		 *            界面类型，0或1
		 * @param pTopClassDir
		 *            表示属于第一分类还是第二分类
		 * @param pTiaoJian
		 *            查询参数
		 * @param pTopClassName
		 *            分类名称
		 * @param pTopClassid
		 *            分类id
		 */
		public void jumpToSongActivity(int pShowFlag, int pTopClassDir, String pTiaoJian, String pTopClassName,
				int pTopClassid) {
			Log.d("WebviewInfoActivityLOG", "activityType =" + pShowFlag + " topClassid=" + pTopClassid
					+ " topClassName=" + pTopClassName + " topClassDir=" + pTopClassDir + " tiaojian=" + pTiaoJian);
			Bundle bundle;

			Message msg = new Message();

			// Only flags 0 and 1 send anything. Flag 0 posts what 20 with no data; flag 1 posts
			// what 19 with a bundle. For flag 1, pTopClassDir 0 adds name and query, 1 adds list
			// and class fields, and any other value sends only SONGTOPCLASSDIR.
			switch (pShowFlag) {
			case 0:
				msg.what = 20;
				BroadCastServer.handler.sendMessage(msg);
				break;
			case 1:
				msg.what = 19;
				bundle = new Bundle();
				bundle.putInt("SONGTOPCLASSDIR", pTopClassDir);
				switch (pTopClassDir) {
				case 0:
					bundle.putString("class_name", pTopClassName);
					bundle.putString("query_args_value", pTiaoJian);
					break;
				case 1:
					bundle.putInt("list_type", 0);
					bundle.putInt("class_id", pTopClassid);
					bundle.putString("class_title", pTopClassName);
					bundle.putInt("showstyle", 0);
					break;

				}
				msg.setData(bundle);
				BroadCastServer.handler.sendMessage(msg);
				break;
			default:
				break;

			}
		}

		/**
		 * 跳到新的网页信息页面
		 * 
		 * @param id
		 *            页面id
		 * @param url
		 *            网址
		 * @param title
		 *            页面名称
		 */
		public void jumpToNewWebviewActivity(int id, String url, String title) {

			// 添加经纬度等参数
			LocationInfo locationInfo = null;
			// As a side effect, the app state is reloaded from shared preferences into
			// LocationHolder.appState. Location then comes from its media config, and stays null
			// when no state is stored.
			if (null != (LocationHolder.appState = new SharedPrefsConfig(KtvDarenApplication.application).loadAppState())) {
				locationInfo = LocationHolder.appState.getMediaConfig();
			}
			// Without location, all five values stay empty strings, so the URL carries "Jd=&wd="
			// and empty place names.
			String lng = "", lat = "", area = "", city = "", province = "";
			if (locationInfo != null) {
				lng = locationInfo.getLongitude() + "";
				lat = locationInfo.getLatitude() + "";
				province = locationInfo.getProvince() == null ? "" : locationInfo.getProvince();
				city = locationInfo.getCity() == null ? "" : locationInfo.getCity();
				area = locationInfo.getArea() == null ? "" : locationInfo.getArea();
			}

			UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(WebviewInfoActivity.this);
			// No current user gives 0, which makes the guard below skip the navigation.
			int useId = userInfo == null ? 0 : userInfo.getUserid();
			int channel = NetConfigHelper.readMetaDataInt(WebviewInfoActivity.this.getApplicationContext(),
					"MARKET_CHANNEL");

			String versionName = null;
			int versionCode = 0;
			PackageManager pm = WebviewInfoActivity.this.getApplicationContext().getPackageManager();
			// If the package lookup fails, versionName stays null and versionCode 0, so the URL
			// carries "Version=null&VersionCode=0".
			try {
				PackageInfo packageInfo = pm.getPackageInfo(WebviewInfoActivity.this.getApplicationContext()
						.getPackageName(), 0);
				versionName = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// 添加其它参数
			if (useId != 0 && userInfo != null && userInfo.getUsernick() != null) {
				Intent intent = new Intent();
				String paramStr = url + "?userId=" + useId + "&activityId=" + activityId + "&username="
						+ URLEncoder.encode(userInfo.getUsernick()) + "&Jd=" + lng + "&wd=" + lat + "&Province="
						+ URLEncoder.encode(province) + "&city=" + URLEncoder.encode(city) + "&Country="
						+ URLEncoder.encode(area) + "&Channel=" + channel + "&Version=" + versionName + "&VersionCode="
						+ versionCode;

				Log.d("WebviewInfoActivityLOG", "id=" + id + " url=" + url + " title=" + title + " paramStr="
						+ paramStr);

				// 此webview界面需要传递的参数
				intent.putExtra("webview_title", title == null ? "网页信息" : title);
				// No webview_id extra is passed, so the new page's activityId is 0.
				intent.putExtra("webview_info_url", paramStr);

				intent.setClass(WebviewInfoActivity.this, WebviewInfoActivity.class);
				WebviewInfoActivity.this.startActivity(intent);
			}

		}

		public void jumpToOtherSpace(int userId, String userNick) {
			Log.d("WebviewInfoActivityLOG", "userid=" + userId + " userNick=" + userNick);
			Bundle b = new Bundle();
			// Opens KongjianActivity for the given user, with WoStatus fixed at 2.
			b.putInt("WoStatus", 2);
			b.putInt("UserId", userId);
			b.putString("UserName", userNick);
			Intent intent = new Intent(WebviewInfoActivity.this, KongjianActivity.class);
			intent.putExtras(b);
			WebviewInfoActivity.this.startActivity(intent);
		}

		public void jumpToPlayer(int userId, String userNick, String userHeadPic, int songId, String songName,
				int songSourceId, int songSourceType, String songPic, int chorusFlag, int chorusUserId,
				String chorusUserNick, String chorusHeadPic) {
			// Without a song picture the call is ignored entirely.
			if(songPic == null || "".equals(songPic))
				return;
			
			Intent intent = new Intent(WebviewInfoActivity.this, PlaySongAty.class);
			ImageSource playerImage = ImageSource.parse(songPic);
			PlaySongAty.putUserExtras(intent, userId, userNick, ImageSource.parse(userHeadPic));
			PlaySongAty.putSongExtras(intent, songId, songName, 0, 0, songSourceId, songSourceType, playerImage, null);
			// Any chorusFlag above 0 counts as a chorus; 0 or less does not.
			PlaySongAty.putChorusExtras(intent, chorusFlag > 0, chorusUserId, chorusUserNick,
					ImageSource.parse(chorusHeadPic));
			PlaySongAty.startWithExtras(WebviewInfoActivity.this, intent);
			// Clearing history means that, after returning from the player, the back key finishes
			// this page instead of going back through earlier web pages.
			webView.clearHistory();
		}

		public void jumpToWebView(String pWebTitle, String pWebUrl) {
			// An empty URL is ignored. An empty or null title falls back to the default label.
			if (pWebUrl != null && !"".equals(pWebUrl)) {
				String filename = pWebTitle == null || "".equals(pWebTitle) ? "网页信息" : pWebTitle;

				Intent intent = new Intent(WebviewInfoActivity.this, WebviewInfoActivity.class);
				intent.putExtra("webview_title", filename);
				intent.putExtra("webview_info_url", pWebUrl);
				WebviewInfoActivity.this.startActivity(intent);
			}
		}
	}

	private void setLoading(boolean loading) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it goes to the previous web page if there is one, otherwise it
		// finishes. Other keys return false and are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();// 返回上一页面
			} else {
				this.finish();
			}
			return true;

		}
		return false;
	}
	
	private void showLoadFailedToast(){
		// A RuntimeException from showing the toast is printed and swallowed, so the error paths
		// that call this never crash because of it.
		try {
			ToastUtils.showShort(this, "加载失败.");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The BasicActivity stack hooks do nothing in this activity.
	 */
	@Override
	public void onStackPush(int activityId) {
	}

	@Override
	protected void onStackPop(int activityId) {
	}

	@Override
	protected void onStackClear(int activityId) {
	}

	@Override
	protected void onDestroy() {
		// Paired with ActivityStack.add at the end of onCreate.
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
		{
			titleView.requestFocus();
			// The selected state is what a marquee-ellipsized TextView needs in order to scroll a
			// long title.
			titleView.setSelected(true); // 使标题进入选中状态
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the share dialog only when resultHandler has been assigned; otherwise they
		// are dropped.
		if (resultHandler != null) {
			resultHandler.onActivityResult(requestCode, resultCode, data);
		}

	}

}
