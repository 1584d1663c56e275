/*
 * Sends log messages to a remote service in the background and decides, from the saved session
 * state, whether a room and user may log. log formats each message and queues it on a lazily
 * created single-thread executor, so posts run one at a time in submission order. isLoggable reads
 * the configuration once and caches it in static fields. shutdown stops the executor and clears
 * the loaded flag, so the next calls recreate the executor and reload the configuration.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.SessionState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RemoteLogger 封装远程日志接口
 */
public class RemoteLogger {
	/**
	 * The Future returned on submit is discarded, so a failed post only ends its own task.
	 */
	static class RemoteLogTask implements Callable<Void> {
		private String roomId;
		private String userId;
		private String message;

		@Override
		public Void call() throws Exception {
			return send();
		}

		public RemoteLogTask(String roomId, String userId, String message) {
			this.roomId = roomId;
			this.userId = userId;
			this.message = message;
		}

		/**
		 * Logs locally under "RemoteLog", then passes the room, user and message to
		 * HttpHelper.post as name/value pairs, with op set to addlog.
		 */
		public Void send() throws Exception {
			Log.d("RemoteLog", message);
			HttpHelper.post("http://log.karaoke-service.example/LogService.aspx", new String[][] { { "op", "addlog" },
					{ "roomid", roomId }, { "uid", userId }, { "error", message } });
			return null;
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so every use goes through the lock in currentTimestamp.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private static String currentTimestamp() {
		synchronized (dateFormat) {
			return dateFormat.format(new Date(System.currentTimeMillis()));
		}
	}

	public static void log(Context context, String roomId, String userId, String message) {
		if (executor == null) {
			synchronized (RemoteLogger.class) {
				if (executor == null) {
					executor = Executors.newSingleThreadExecutor();
				}
			}
		}
		// The version name is cached after the first success. A failure leaves it null, so the
		// next call retries and this message says "unknown version".
		if (osVersion == null) {
			try {
				osVersion = MiscUtils.getVersionName(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// %7s right-aligns the version in seven columns, so SDK 19 and version 1.2 give "Android19
		// 1.2| " followed by the time and the message.
		message = String.format("Android%d %7s| %s : %s", Build.VERSION.SDK_INT, osVersion == null ? "unknown version"
				: osVersion, currentTimestamp(), message);
		synchronized (RemoteLogger.class) {
			// Checked again under the lock because shutdown may have cleared the executor since
			// the check above.
			if (executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}
			executor.submit(new RemoteLogTask(roomId, userId, message));
		}
	}

	/**
	 * 检查 远程日志配置 判断Tag\Channle是否可以打印日志
	 * 
	 * @param context
	 *            平台上下文
	 * @param tag
	 *            过滤段Tag 房间号
	 * @param channle
	 *            过滤段Channle 用户ID
	 * @return 是否可以打印日志
	 */

	public static boolean isLoggable(Context context, String tag, String channle) {
		if (context == null) {
			return false;
		}
		// configLoaded is set even when no session state exists. The previous values then stay in
		// force (logging is initially disabled) until shutdown resets the flag.
		if (!configLoaded) {
			synchronized (RemoteLogger.class) {
				if (!configLoaded) {
					SharedPrefsConfig sharedPrefsConfig = new SharedPrefsConfig(context);
					SessionState sessionState = sharedPrefsConfig.loadAppState();
					if (sessionState != null) {
						ClientConfig netConfig = sessionState.getNetworkConfig();
						logEnabled = netConfig.isEnableLog();
						allowedTags = netConfig.getRoomIds();
						allowedChannels = netConfig.getUserIds();
					}
				}
				configLoaded = true;
			}
		}
		if (!logEnabled) {
			return false;
		}
		// A null or empty allow list lets every value through; otherwise the value must be listed.
		// For example, rooms ["101"] accept tag "101" and reject "102".
		boolean checkTag = true, checkChannle = true;
		if (allowedTags != null && allowedTags.size() != 0 && !allowedTags.contains(tag)) {
			checkTag = false;
		}
		if (allowedChannels != null && allowedChannels.size() != 0 && !allowedChannels.contains(channle)) {
			checkChannle = false;
		}
		return checkTag && checkChannle;
	}
	
	public static void shutdown() {
		synchronized (RemoteLogger.class) {
			if (executor != null) {
				// shutdownNow interrupts a running post and drops queued ones.
				executor.shutdownNow();
				executor = null;
			}
			configLoaded = false;
		}
	}
	
	private static volatile boolean logEnabled;
	private static List<String> allowedTags;
	private static List<String> allowedChannels;
	private static String osVersion;

	private volatile static boolean configLoaded = false;
	private static ExecutorService executor;
}
