/*
 * Prepares process-wide state when the application starts. It publishes itself in static fields
 * and writes the debug preference. It starts the resident background service if that service is
 * not already running. It then sets up push messaging. registerPush either registers the push
 * account or restores an earlier registration, depending on whether this is the app's main
 * process, and it relies on pushRegistrar having been fetched earlier in onCreate.
 */
package com.pelmezo.ktvdaren.global;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.pelmezo.ktvdaren.push.MiMessageReceiver;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.services.ServiceUtils;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.util.AppConfig;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class KtvDarenApplication extends Application {

	Intent residentIntent = null;
	/**
	 * Stays null until another component binds the service and stores its binder through
	 * setResidentService.
	 */
	public KtvdarenResidentServer.ServiceBinder residentService = null;

	public static Application application;

	private static MiMessageReceiver.PushHandler pushRegistrar = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate so that classes in secondary dex files can load once the
		// application starts.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("KtvDarenApplicationLOG", "移动练歌房程序启动");
		// Assigned first because the calls below, and MusicCache's account lookup, read this
		// static field.
		application = this;
		AppLog.init(this);
		AppContextHolder.appContext = application;
		// 将DEBUG标志写入配置文件
		saveDebugConfig();

		// Must come before registerPush, which calls setAccount or markRegistered on this
		// instance.
		pushRegistrar = MiMessageReceiver.PushHandler.getInstance(application);

		residentIntent = new Intent(this, KtvdarenResidentServer.class);
		boolean running = ServiceUtils.isServiceRunning(this,KtvdarenResidentServer.class.getName());
		if (running == false) {
			startService(residentIntent);
			Log.d("KtvDarenApplicationLOG", "后台驻留服务没有开启");
		} else {
			Log.d("KtvDarenApplicationLOG", "后台驻留服务已经开启");
		}
		registerPush() ;
	}

	private void saveDebugConfig() {
		SharedPreferences pref = this.getSharedPreferences("BuildConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = pref.edit();
		// Always writes false under "debug", whatever value AppConfig.debug holds.
		edt.putBoolean("debug", false);
		edt.commit();
		Log.d("KtvDarenApplicationLOG", "inherited config.debug = " + AppConfig.debug);
	}

	public Intent getResidentIntent() {
		if (residentIntent == null) {
			residentIntent = new Intent(this, KtvdarenResidentServer.class);
		}
		return residentIntent;
	}

	public KtvdarenResidentServer.ServiceBinder getResidentService() {
		return residentService;
	}

	public void setResidentService(KtvdarenResidentServer.ServiceBinder residentService) {
		this.residentService = residentService;
	}
	
	private void registerPush() {
		// The topic list is only logged, joined with a trailing comma such as "a,b,"; a null list
		// logs an empty line.
		List<String> info = MiPushClient.getAllTopic(application);
		StringBuilder log = new StringBuilder();
		if (info != null) {
			int count = info.size();
			for (int i = 0; i < count; i++) {
				String tmp = info.get(i);
				log.append(tmp + ",");
			}
		}
		Log.d("com.pelmezo.ktvdaren.mipush", log.toString());

	// Only the main process sets the push account; the app's other processes just mark the handler
	// as registered.
	if (isMainProcess()) {
		Constants.useOfficial();
		Log.d("com.pelmezo.ktvdaren.mipush", "注册推送服务");
		pushRegistrar.setAccount("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	} else {
		Log.d("com.pelmezo.ktvdaren.mipush", "恢复推送服务");
		pushRegistrar.markRegistered();
	}
	com.xiaomi.mipush.sdk.Logger.setLogger(this, new MiPushLogger(this));
	}

	private boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// A process counts as main only when its pid is this one and its name equals the
			// package name, so a process declared with another name, such as the package plus
			// ":push", fails the check.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				Log.d("com.pelmezo.ktvdaren.mipush", myPid + "->" + mainProcessName);
				return true;
			}
		}
		return false;
	}

	public static MiMessageReceiver.PushHandler getPushRegistrar() {
		return pushRegistrar;
	}
}
