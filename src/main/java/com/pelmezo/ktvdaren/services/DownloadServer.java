/*
 * Runs file downloads in a background service and opens the finished file with a view intent once
 * a result broadcast arrives. Clients get a DownloadBinder either by binding or through the static
 * LocationHolder.instance, which onCreate sets and onDestroy clears. They call requestDownload,
 * which stores url and fileName and hands them to a FileDownloader with a progress listener. The
 * shared state field gates new requests: only 4 or 2 are accepted, and startDownload sets it to 1.
 * DownloadResultReceiver reads result codes 1, 2 and 3, then resets state to 4 if the app is in
 * the foreground, or stops the service otherwise.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.FileDownloader;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.File;

/**
 * 这个服务用来在后台下载文件
 */
public class DownloadServer extends Service {
	/**
	 * Used only to cancel notificationId on the reset paths, each of which null-checks it first.
	 */
	NotificationManager notificationManager = null;
	Notification notification = null;
	FileDownloader downloader = null;
	// 4 表示空闲，1 表示正在下载
	int state = 4;
	private final int notificationId = 1;
	/**
	 * Both fields hold the last accepted request. The receiver reads fileName on success, so a
	 * later request changes which file gets opened.
	 */
	private String url = "";
	private String fileName = "";
	private DownloadBinder binder;
	private DownloadResultReceiver resultReceiver;//下载结束通知接收器

	/**
	 * 后台服务和客户端交互的类
	 * 
	 */
	public class DownloadBinder extends Binder {

		/**
		 * 获得后台服务的状态
		 */
		public int getState() {
			Logger2.log("DownLoadServer", "获得下载服务的状态");
			return state;
		}

		/**
		 * 客户端请求后台开始下载 只有在状态是4或者2的时候才能下载
		 * 
		 * @param t_url
		 *            客户端请求的路径URL
		 * 
		 * @return true 已经开始下载 false 下载条件不符合，不能下载
		 */
		public boolean requestDownload(String t_url, String t_fileName) {
			boolean flag = false;
			// state is checked here and again in startDownload. The fields are overwritten only
			// when a download is allowed, so a rejected request leaves the previous fileName in
			// place.
			if (DownloadServer.this.state == 4
					|| DownloadServer.this.state == 2) {
				url = t_url;
				fileName = t_fileName;
				flag = startDownload(url, fileName);
			}
			return flag;
		}

		/**
		 * 打开下载好的文件，然后复位状态或者停止服务
		 */
		public void cancelDownload(String fileName) {
			// Opens the named file if it exists in the download directory, then follows the same
			// foreground check and reset-or-stop path as the result receiver.
			installFile(DownloadServer.this, fileName);
			if (ServiceUtils.isAppForeground(DownloadServer.this)) {
				Log.d("DownLoadServer", "MyBinder 主程序还在运行");
				if (null != notificationManager) {
					notificationManager.cancel(notificationId);
				}
				state = 4;
			} else {
				Log.d("DownLoadServer", "MyBinder 主程序已停止");
				DownloadServer.this.stopSelf();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("Downloadserver", "onBind call");
		// Created lazily and shared with onCreate, so binding and LocationHolder.instance hand out
		// the same instance.
		if (binder == null) {
			binder = new DownloadBinder();
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger2.log("Downloadserver", "onUnbind call");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.d("DownloadServer", "onCreate");
		IntentFilter requestFilter = new IntentFilter(
				"com.pelmezo.ktvdaren.services.DownloadServer");// 接收下载结果的广播消息
		resultReceiver = new DownloadResultReceiver();
		// From API 33 a receiver must declare an export flag. RECEIVER_NOT_EXPORTED keeps it from
		// receiving other apps' broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(resultReceiver, requestFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(resultReceiver, requestFilter);
		}
		notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.downloadserver_title_icon,
				"下载 " + fileName, System.currentTimeMillis());
		if (binder == null) {
			binder = new DownloadBinder();
		}
		// Published through a static field so code that has not bound can still reach the binder.
		// onDestroy sets it back to null.
		LocationHolder.instance = binder;
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("DownloadServer", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.log("DownloadServer", "onStartCommand");
		Log.d("server ", "打开后台下载服务");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 启动下载, 只有在状态是4或者2的时候才能下载
	 * 
	 * @param t_url
	 *            客户端请求的路径URL t_fileName 保存的文件名
	 * @return true 已经开始下载 false 下载条件不符合，不能下载
	 */
	private boolean startDownload(String t_url, String t_fileName) {
		boolean flag = true;
		// Blank input such as "  " fails the trim check and returns false without touching state.
		if (((state == 4) || (state == 2))
				&& (t_url != null) && !t_url.trim().equals("")
				&& (t_fileName != null) && !t_fileName.trim().equals("")) {
			// 更改状态
			state = 1;
			System.out.println(t_url);
			System.out.println(t_fileName);
			// 开始后台下载
			new FileDownloader(t_url, t_fileName).start(new DownloadProgressListener(this, t_fileName));
		} else {
			Logger2.log("DownLoadServer", "下载条件不符合");
			flag = false;
		}
		return flag;
	}

	/**
	 * 接收下载结果的广播
	 * 
	 */
	protected class DownloadResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 0, which matches no case, so the broadcast is ignored and
			// state stays as it was.
			int status = intent.getIntExtra("Result", 0);
			Logger2.log("DownloadServer", "MyBroadcastReceiver_DownloadServer!\n");
			switch (status) {
			case 1:
				Logger2.log("DownloadServer", "下载成功，安装程序");
				// The file is found by the stored fileName field, not by anything carried in the
				// broadcast.
				installFile(DownloadServer.this, fileName);
				if (ServiceUtils.isAppForeground(DownloadServer.this)) {
					Logger2.log("DownLoadServer", "主程序还在运行");
					if (null != notificationManager) {
						notificationManager.cancel(notificationId);
					}
					state = 4;
				} else {
					Logger2.log("DownLoadServer", "主程序已停止");
					DownloadServer.this.stopSelf();
				}
				break;
			// Cancel and failure only clear the notification and reset or stop; unlike case 1,
			// they open no file.
			case 3:
				Logger2.log("DownloadServer", "取消任务");
				if (ServiceUtils.isAppForeground(DownloadServer.this)) {
					Logger2.log("DownLoadServer", "主程序还在运行");
					if (null != notificationManager) {
						notificationManager.cancel(notificationId);
					}
					state = 4;
				} else {
					Logger2.log("DownLoadServer", "主程序已停止");
					DownloadServer.this.stopSelf();
				}
				break;
			case 2:
				Logger2.log("DownloadServer", "下载失败，关闭通知");
				if (ServiceUtils.isAppForeground(DownloadServer.this)) {
					Logger2.log("DownLoadServer", "主程序还在运行");
					if (null != notificationManager) {
						notificationManager.cancel(notificationId);
					}
					state = 4;
				} else {
					Logger2.log("DownLoadServer", "主程序已停止");
					DownloadServer.this.stopSelf();
				}
				break;

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DownloadServer", "后台service 停止");
		// resultReceiver is set in onCreate, so this check only matters if onCreate did not run.
		if (resultReceiver != null) {
			unregisterReceiver(resultReceiver);
		}
		LocationHolder.instance = null;
	}

	public void installFile(Context context, String temp) {
		File file = new File(StoragePaths.downloadDir, temp);
		// A missing file does nothing. FLAG_ACTIVITY_NEW_TASK is required because the activity is
		// started from a service context.
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = getMimeType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		}
	}

	public String getMimeType(File file) {
		String type = "*";
		String fName = file.getName();
		int dotIndex = fName.lastIndexOf(".");
		/* 获取文件的后缀名 */
		String end = fName.substring(dotIndex + 1, fName.length()).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
			return type;
		} else {
			type += "/*";
		}
		return type;
	}
}
