/*
 * Runs the splash screen. It hides the system bars, installs a process-wide crash handler, loads
 * the saved SessionState into LocationHolder.appState, and chooses a welcome image and display
 * time from it. The remaining start-up is handed to a StartInitTask, posted 200 ms later on the
 * main handler. Each of the four LoadingTarget step objects receives this activity at
 * construction. onDestroy uses statsSent and downloader to cancel pending loads and reset the sync
 * flag.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.recording.SongFileScanner;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CrashHandler;
import com.pelmezo.ktvdaren.util.NetConfigHelper;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.loader.DataLoadingTask;
import com.pelmezo.ktvdarenlib.loader.LoadingTarget;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.model.SongSummary;
import com.pelmezo.ktvdarenlib.util.AppConfig;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@ClassName	@StartActivity.java
 *@Description  启动主界面类
 */
@SuppressLint("NewApi")
public class StartActivity extends Activity {
    String logTag = "StartActivityLOG";
    boolean welcomeShown = false;
    DataLoadingTask downloader = null;
    private ImageView welcomeImage;
    private TextView versionText;
    /**
     * Display time chosen by showWelcome: 3 for the bundled channel image, 1 for the plain
     * default, and for a downloaded image its rank divided by 1000. The version page leaves it
     * unchanged.
     */
    int displayTime = 0;
    /**
     * Checked in onDestroy; while it is false, destruction writes a sync flag of 0 through
     * RequestInfoStore.
     */
    boolean statsSent = false;

    LoadingTarget sessionListener = new StartLoginStep(this);
    LoadingTarget configListener = new StartServiceStep(this);
    LoadingTarget updateListener = new StartUpdateStep(this);
    LoadingTarget delayListener = new StartDelayStep(this);

    /**
     * Inclusive bounds on the session's retry count. A count inside 0..70 selects the version
     * welcome page in showWelcome and makes shouldSkipWelcome return true.
     */
    private static int minVersion = 0;
    private static int maxVersion = 70;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        printBuildInfo();

        //全屏显示
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            // Below KitKat the navigation bar is also hidden with HIDE_NAVIGATION. From KitKat on,
            // only the status bar is hidden, while content is still laid out as if the navigation
            // bar were absent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN					 // 隐藏状态栏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);		 // 隐藏底部栏
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // 全局未捕获异常处理
        CrashHandler crashHandler = new CrashHandler();
        // The handler becomes the default for every thread without its own, so it also covers
        // failures in the rest of onCreate and in later start-up work.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // 初始化业务参数配置和状态管理器
        SharedPrefsConfig prefs = new SharedPrefsConfig(this);
        // The loaded state is stored globally before showWelcome, which reads
        // LocationHolder.appState directly as well as through the parameter.
        LocationHolder.appState = prefs.loadAppState();
        SessionState sessionState = LocationHolder.appState;
        showWelcome(prefs, sessionState);
        
        Handler mainHandler = CacheImageUtil.getMainHandler();
        // The rest of start-up runs in StartInitTask on that handler 200 ms after this point, by
        // which time the welcome image and version text are already set.
        mainHandler.postDelayed(new StartInitTask(this), 200);
	}
	
	/**
	 * 设置欢迎页面，
	 * @param prefs  本地配置
	 * @param state  sessionState 当前状态信息
	 */
	private void showWelcome(SharedPrefsConfig prefs, SessionState state) {
		// 读取配置
		int showtype = 0;
		// showtype selects the image: 0 is the plain default, 1 the bundled channel image, 2 a
		// downloaded image and 3 the version page. value holds the saved welcome settings and is
		// null-checked before use.
		SongSummary value = state.getSecondaryConfig();
		int retryCount = state.getRetryCount();
		if (LocationHolder.appState.isEnabled()) {
			// 第一次使用，写入默认欢迎页面配置
			Logger2.log(logTag, "第一次进程序，写入欢迎页面默认信息");
			showtype = 3;
			// The replacement settings are saved under the key WelcomePicture. 24 * 60 * 60 * 7
			// evaluates to 604800, the number of seconds in seven days. Because showtype is 3, the
			// date window below is not checked on this run.
			value = new SongSummary(1, "welcomeview_image_channel.jpg", "2014-06-19 12:00:00", 24 * 60 * 60 * 7, 0, 3);
			// 记录配置信息写入本地
			prefs.saveWelcomePicture("WelcomePicture", value);
			// 首次运行，写入本地配置信息
			Log.d(logTag, "第一次运行软件，写入本地配置信息");
			NetConfigHelper.applyChannelConfig(this, prefs, state);
		}

		// The retry-count range overrides every other choice. For example, a count of 5 forces
		// showtype 3 and skips the date checks, while 71 lets them run.
		if (retryCount >= minVersion && retryCount <= maxVersion) {
			// 显示版本欢迎页
			showtype = 3;
		}
		
		if (value != null) {
			Logger2.log(logTag, "从本地获取欢迎页面信息 " + value.getTitle() + "  " + value.getSinger() + "   " + value.getPlayCount() + "   " + value.getRank()
					+ "   " + value.getScore() + "   " + value.getSongCode());
		}
		if (showtype != 3) {
			if (value != null) {
				final SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				// 欢迎页面发布时间，yyyy-MM-dd hh:mm:ss格式
				String timestring = value.getSinger();
				Date changedate = null;
				// An empty or missing date string, or one that fails to parse, leaves showtype at
				// 0, so the plain default image is used.
				if (timestring != null && !timestring.equals("")) {
					try {
						changedate = date_format.parse(timestring);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Only settings whose song code is 1 are considered for display.
					if (changedate != null && value.getSongCode() == 1) {
						Date curdate = new Date();// 取当前时间
						Log.d(logTag, "curdate = " + date_format.format(curdate));
						// Elapsed seconds since the publish time. A time in the future gives a
						// negative value and falls outside the window, so that image is not shown
						// yet.
						long cursec = (curdate.getTime() - changedate.getTime()) / 1000;
						// The window is inclusive, with play count as its length in seconds. With
						// 604800, an image published 100 s ago passes, while one published 604801
						// s ago fails.
						if (cursec >= 0 && cursec <= value.getPlayCount()) {
							Log.d(logTag, "欢迎页面在有效期内  " + cursec);
							if (value.getTitle().equals("welcomeview_image_channel.jpg")) {
								showtype = 1;// 使用默认的N多欢迎页面
							} else {
								// A named image is used only once its file exists in the welcome
								// image directory; otherwise showtype stays 0.
								File target = new File(StoragePaths.welcomeImageDir, value.getTitle());
								if (target.exists()) {
									// 使用已下载的欢迎图片
									showtype = 2;
								}
							}
						} else {
							Log.d(logTag, "欢迎页面未到期或已过期  " + cursec);
						}
					}
				}
			}
		}

		welcomeImage = (ImageView) findViewById(R.id.start_welcome_image);
		versionText = (TextView) findViewById(R.id.start_welcome_version);
		String versionname = "";
		// A failure to read the version name leaves the version text empty rather than stopping
		// start-up.
		try {
			versionname = CacheImageUtil.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 显示版本号
		versionText.setText(versionname);
		versionText.setVisibility(View.VISIBLE);
		switch (showtype) {
		case 1:
			// 显示N多市场专属欢迎页面
			Log.d(logTag, "用默认N多市场欢迎页面");
			welcomeImage.setImageResource(R.drawable.welcomeview_image_channel);
			displayTime = 3;
			break;
		case 2:
			// 显示网站发布图片
			Log.d(logTag, "用网站的欢迎页面");
			// If the file cannot be decoded, the plain default image is shown in its place, while
			// displayTime still follows the rank.
			File target = new File(StoragePaths.welcomeImageDir, value.getTitle());
			Bitmap bm = BitmapFactory.decodeFile(target.getPath());
			if (bm != null) {
				welcomeImage.setImageBitmap(bm);
			} else {
				welcomeImage.setImageResource(R.drawable.welcomeview_image);
			}
			// Rank is the display time for a downloaded image, in milliseconds; 0 falls back to 1 s.
			if (value.getRank() != 0) {
				// Integer division: a rank of 2500 gives 2, and a rank of 500 gives 0.
				displayTime = value.getRank() / 1000;
			} else {
				displayTime = 1;
			}
			break;
		// The version page keeps displayTime at its earlier value, which is 0 unless it was set
		// before.
		case 3:
			// 显示版本欢迎页面
			welcomeImage.setImageResource(R.drawable.welcomeview_image_version);
			break;
		case 0:
			// 默认欢迎页面
			Log.d(logTag, "用默认的欢迎页面");
			welcomeImage.setImageResource(R.drawable.welcomeview_image);
			displayTime = 1;
			break;
		default:
			welcomeImage.setImageResource(R.drawable.welcomeview_image);
			break;
		}
	}

	/**
	 * True on a first run or when the retry count lies in minVersion..maxVersion. These are the
	 * same conditions under which showWelcome picks the version page.
	 */
	boolean shouldSkipWelcome(SessionState state) {
		int retryCount = state.getRetryCount();
		boolean ret = state.isEnabled() || (retryCount >= minVersion && retryCount <= maxVersion);
		return ret;
	}

	/**
	 * Resume and pause are reported to the analytics agent in pairs, so the agent sees each visit
	 * to this screen begin and end.
	 */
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
	 * Prepares recordings for the given account in a fixed order. It binds the account, loads
	 * saved recording info, imports set-top records if the MP3 directory is available, writes the
	 * info back, then starts auto-save and any pending recording.
	 */
	void startRecording(String accountId) {
		RecordingsManager recsMgr = RecordingsManager.getInstance();
		recsMgr.setAccount(accountId);
		// 加载录音结果到内存
		recsMgr.loadRecordingsInfo(this);
		// 录音目录可用时导入录音记录
		if (SongFileScanner.isMp3DirAvailable()) {
			boolean success = recsMgr.importStbRecords();
		}
		// 将录音结果写到文件中
		recsMgr.saveRecordingsInfo(this, true);
		// 启动自动保存
		recsMgr.startAutoSave(this);
		// 处理待处理的录音
		recsMgr.startPendingRecording();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pending loads are cancelled only when a download task was created.
    	if(downloader != null) {
    		downloader.cancelAll();
    	}
    	// If statistics were not sent during this run, the sync flag is reset to 0.
    	if (!statsSent) {
	    	RequestInfoStore requestInfoStore = new RequestInfoStore(this);
	    	requestInfoStore.saveIsSyn(0);
    	}
    }

	private void printBuildInfo() {
		System.out.println("=================================");
		System.out.println("========== BUILD_CHECK ==========");
		System.out.println("---------------------------------");
		// Any failure while reading build values is printed, and the closing banner still follows,
		// so the block stays delimited in the output.
		try {
			System.out.println("Version Code: " + MiscUtils.getVersionCode(this));
			System.out.println("Version Name: " + MiscUtils.getVersionName(this));
			System.out.println("Umeng Channel Name: " + MiscUtils.getMetaData(this, "UMENG_CHANNEL"));
			System.out.println("host.v2: " + ServerUrls.serviceV2Url);
			System.out.println("host.v3: " + ServerUrls.serviceV3Url);
			System.out.println("host.v3ssl: " + ServerUrls.serviceV3SecureUrl);
			System.out.println("log: " + (AppConfig.logEnabled ? "on" : "off"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("---------------------------------");
		System.out.println("========== BUILD_CHECK ==========");
		System.out.println("=================================");
	}

}
