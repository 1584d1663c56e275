/*
 * Runs as a sticky Android background service that downloads one file at a time behind a
 * notification, opens it when done, polls for push messages on timers built from stored client
 * settings, refreshes singer data and runs cleanup and sync jobs on other threads. Bound clients
 * get a ServiceBinder whose methods start each job, and integer status fields stop a download,
 * singer refresh or friend update from starting twice. A receiver registered in onCreate handles
 * download results, clock ticks, clock changes and push intents, and calls scheduleTimers again
 * when the day or the push settings change. scheduleTimers reads settings through loadPushConfig,
 * then arms one-shot and fixed-rate timers that call requestPushMessage whenever isPushEnabled
 * allows. onDestroy unregisters the receiver and cancels the timers.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.activities.VersionUpdateActivityDlg;
import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.NetConfigHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.DbCallback;
import com.pelmezo.ktvdarenlib.database.SingerInfoHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.Placement;
import com.pelmezo.ktvdarenlib.model.TimeRangeInfo;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;
import com.pelmezo.ktvdarenlib.util.FileDownloader;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class KtvdarenResidentServer extends Service {
	//下载状体标识
	public static final int download_Ing = 1;
	public static final int download_Fail = 2;
	public static final int download_Default = 4;
	/**
	 * Starts at download_Default; startDownload sets download_Ing, and only a download result
	 * handled while the app is in the foreground puts it back to download_Default (otherwise the
	 * service stops itself). A new download is accepted only in the default or fail state.
	 */
	int i_download_state = download_Default;
	//下载地址，与下载存储名称
	private String strURL = "";
	/**
	 * Written by startDownloadTask just before a download starts and read again when the success
	 * broadcast arrives, so the file opened is the one most recently requested; it is still empty
	 * when onCreate builds the ticker text.
	 */
	private String strFileName = "";
	//进程绑定管理
	private ServiceBinder m_binder;
	private ServerReceiver m_receiver;
	//服务进程启动方式标识
	private final int service_Start_Mode = Service.START_STICKY;
	//下载通知类及存储下载进度状态类
	NotificationManager m_NotificationManager = null;
	/**
	 * Notification id 1 is the one cancelled when a download finishes, fails or is cancelled while
	 * the app is in the foreground.
	 */
	Notification m_notification = null;
	FileDownloader m_fd = null;
	//推送定时任务使用的定时器
	private Timer m_PeriodicTimer = new Timer(true);
	/**
	 * One daemon timer per one-shot push time still in the future today; null until scheduleTimers
	 * adds the first.
	 */
	private ArrayList<Timer> m_ScheduledTimers = null;
	//推送定时任务线程
	private PushTimerTask m_pushtask;
	
	//歌星信息异步加载Handler
	private DbCallback singerInfoCallback;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("KtvdarenResidentServerLOG", "驻留服务onBind call");
		// Created once on first bind and the same instance is returned to every later client.
		if (m_binder == null) {
			m_binder = new ServiceBinder();
		}
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("KtvdarenResidentServerLOG", "驻留服务onUnbind call");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.d("KtvdarenResidentServerLOG", "驻留服务onCreate");
		//注册广播接收器
        IntentFilter filter = new IntentFilter("com.pelmezo.ktvdaren.services.DownloadServer");
        // Besides the download-result action, the receiver wants the minute tick, clock and
        // time-zone changes, and the push actions that trigger dialogs, page jumps or a timer
        // reschedule.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction("Pushmsg.VersionUpdate");
        filter.addAction("Pushmsg.DistributeActivity");
    	filter.addAction("UPDATE_SYATEMSETINFO");
    	filter.addAction("Pushmsg.VauleChange");
		m_receiver = new ServerReceiver();
		// From Android 13 a dynamic receiver must state whether other apps may send to it;
		// NOT_EXPORTED keeps the custom actions limited to this app while system broadcasts such
		// as TIME_TICK still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_receiver, filter);
		}
		
	    m_NotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
	    //默认的通知类
	    CharSequence tickerText = "下载 " + strFileName;
	    long when = System.currentTimeMillis();
	   	// Builds the default download notification with the download icon; scheduleTimers then
	   	// arms the push timers from the stored settings before the base onCreate runs.
	   	m_notification = new Notification(R.drawable.downloadserver_title_icon, tickerText, when);
	   	//设置定时任务
	    scheduleTimers();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("KtvdarenResidentServerLOG", "驻留服务onStart");
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("KtvdarenResidentServerLOG", "驻留服务onStartCommand");
		// Returns the base Service result; the start intent itself is not read, and work is driven
		// only through the binder and the receiver.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 通知下载类
	 *
	 */
	public class ServiceBinder extends Binder {
        /**
         * 通知下载服务开始下载
         * @param strTmpURL
         * @param strTmpFile
         * @return
         */
        public boolean startDownloadTask(String strTmpURL, String strTmpFile) {
        	// Only when no download is running are strURL and strFileName overwritten, so the
        	// receiver later opens the file named here; startDownload repeats the state check and
        	// also rejects blank arguments.
        	boolean b_res = false;
        	if (i_download_state == download_Default || i_download_state == download_Fail) {
                strURL = strTmpURL; // the file url to download.
                strFileName = strTmpFile;
            	b_res = startDownload(strURL, strFileName);
        	}
            return b_res;
        }

        /**
         * 停止通知托栏完成下载任务。
         * @param strFileName
         */
        public void handleDownloadResult(String strFileName) {
			// Opens the file from the download directory, then either clears notification 1 and
			// resets the download state when the app is in the foreground, or stops the whole
			// service when it is not.
			openDownloadedFile(KtvdarenResidentServer.this, strFileName);
			//停止后台服务
			if (ServiceUtils.isAppForeground(KtvdarenResidentServer.this)) {
				Log.d("KtvdarenResidentServerLOG", "MyBinder 主程序还在运行");
				if (m_NotificationManager != null)
		            m_NotificationManager.cancel(1);
		            i_download_state = download_Default;
			} else {
				Log.d("KtvdarenResidentServerLOG", "MyBinder 主程序已停止");
				stopSelf();
			}
        }
        
        /**
         * 刷新歌星信息
         */
        public boolean updateSingerInfo(ClientConfig configPlatfromEntity, ListState localDB) {
        	// Marks the refresh busy before calling refreshSingerInfo; that method puts the status
        	// back to default when nothing needs downloading, but when a download starts the
        	// status is left busy, so later calls return false until it is reset elsewhere.
        	boolean b_Res = false;
    		if (i_SingerInfoLoadStatue != downloadSingerDBInfo_singon) {
    			Log.d("KtvdarenResidentServerLOG", "歌星更新当前状态空闲，开始任取  mSingerInfoLoadStatue = "+i_SingerInfoLoadStatue);
    			i_SingerInfoLoadStatue = downloadSingerDBInfo_singon;
    			b_Res = true;
    		    refreshSingerInfo(configPlatfromEntity, localDB);
    		} else {
    			Log.d("KtvdarenResidentServerLOG", "歌星更新当前状态忙碌");
    		}
        	
        	return b_Res;
        }
        
		/**
		 * Returns true whenever the parent exists and the name is not blank, whether or not a
		 * rename happened; the deletion thread is started in both cases.
		 */
		public boolean renameAndStartDelete(File parentFile, String strDirName, int imageDeleteCount) {
			boolean b_result = false;

			if (parentFile != null && parentFile.exists() && strDirName != null && !strDirName.trim().equals("")) {
				// A count of zero or below falls back to 2000 entries before the directory is
				// moved aside.
				if (imageDeleteCount <= 0) {
					imageDeleteCount = 2000;
				}
				//停止正在执行图片删除任务
				if (img_thread != null && img_thread.isAlive()) {
					// Interrupts the earlier deleter thread before a new one is created, so two
					// deletions do not run over the same directories together.
					img_thread.interrupt();
				}

				File srcFile = new File(parentFile, strDirName);
				if (srcFile.exists() && srcFile.isDirectory()) {
					File[] tmpFiles = srcFile.listFiles();
					if (tmpFiles != null) {
						if (tmpFiles.length > imageDeleteCount) {
							int im = 0;
							// Picks the first free suffix: for name "singer", "singer(0)" is used
							// unless it exists, then "singer(1)", and so on; the rename leaves the
							// original name free for new images.
							File desFile = new File(parentFile, strDirName + "(" + im + ")");
							while (desFile.exists()) {
								im++;
								desFile = new File(parentFile, strDirName + "(" + im + ")");
							}
							srcFile.renameTo(desFile);
						}
					}
				}

	        	// The deleter removes every sibling directory named "<name>(...)", which includes
	        	// the one just renamed.
	        	m_SingerImageDeleter = new SingerImageDeleter(parentFile, strDirName);
				img_thread = new Thread(m_SingerImageDeleter);
	        	img_thread.start();
	        	b_result = true;
			}

			return b_result;
		}
		
		public void refreshData(boolean isForce) {
			// startDataTask cancels any running sync task before starting a new one, so repeated
			// calls do not pile up.
			startDataTask(isForce);
		}

		/**
		 * Sanitizes each playlist and vitches name with BitmapUtils.sanitizeFileName; a null list
		 * stays null, which makes CleanupThread skip the matching directory. The arguments go to
		 * the thread's imageDirs, videoDirs and audioDirs in that order, and update_thread is
		 * simply replaced.
		 */
		public void startCleanup(String user, String[] avatar, List<String> playlists, List<String> vitches) {
			String[] playlistNames = null;
			String[] vitcheNames = null;
			if (playlists != null) {
				int size = playlists.size();
				playlistNames = new String[size];
				for (int i = 0; i < size; i++) {
					playlistNames[i] = BitmapUtils.sanitizeFileName(playlists.get(i));
				}
			}
			if (vitches != null) {
				int size = vitches.size();
				vitcheNames = new String[size];
				for (int i = 0; i < size; i++) {
					vitcheNames[i] = BitmapUtils.sanitizeFileName(vitches.get(i));
				}
			}
			// 启动指定的任务
			update_thread = new CleanupThread(user, avatar, playlistNames, vitcheNames);
			update_thread.start();
		}

		public void cancelCleanup() {
			// Reads the volatile field once so the null check and the interrupt act on the same
			// thread even if CleanupThread's finally clears the field meanwhile.
			Thread task = update_thread;
			if (task != null && task.isAlive()) {
				// 停止正在执行的任务
				task.interrupt();
			}
			update_thread = null;
		}

		public void clearCacheFiles() {
			// Deletes every file in the cache directory that XmlFileFilter accepts; listFiles
			// returns null when the directory cannot be read, hence the check.
			File[] files = StoragePaths.cacheDir.listFiles(new XmlFileFilter(this));
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}

		public void requestFriendUpdate() {
			// The volatile status is set before startFriendUpdate runs, and startFriendUpdate sets
			// it back to off when there is no current user.
			if (friendUpdateStatus != friendUpdateOn) {
				friendUpdateStatus = friendUpdateOn;
				KtvdarenResidentServer.this.startFriendUpdate();
			} else {
				Log.d("KtvdarenResidentServerLOG", "有好友更新请求在，放弃当前请求");
			}
		}
    }
	
	/**
	 * 
	 * @param strURL
	 * @param strFile
	 * @return
	 */
	private boolean startDownload(String strURL,String strFile){
		// Returns true only when a download actually starts; the state moves to download_Ing
		// before FileDownloader starts, so a second request made meanwhile is refused.
		boolean b_res = true;
		if ((i_download_state != download_Default && i_download_state != download_Fail) || strURL == null || strURL.trim().equals("") || strFile == null || strFile.trim().equals("")) {
			Log.d("KtvdarenResidentServerLOG", "下载条件不符合");
			b_res = false;
		} else {
			i_download_state = download_Ing;
			System.out.println(strURL);
			System.out.println(strFile);
        	new FileDownloader(strURL, strFile).start(new DownloadNotificationListener(this, strFile)); 			
		}
		return b_res;
	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    Log.d("KtvdarenResidentServerLOG", "驻留服务停止");
	    if (m_receiver != null) {
	    	unregisterReceiver(m_receiver);
	    }
	    if (m_PeriodicTimer != null) {
	    	m_PeriodicTimer.cancel();
	    }
	    if (m_ScheduledTimers != null) {
	    	for (Timer timer : m_ScheduledTimers) {
	    		timer.cancel();
	    	}
	    }
	}

	/**
	 * 下载完成后启动安装
	 * 
	 * @param context
	 * @param strName
	 */
	public void openDownloadedFile(Context context, String strName) {
		// Looks only inside StoragePaths.downloadDir and does nothing unless the name is a regular
		// file; NEW_TASK is required because the activity is started from a service context.
		File tmpFile = new File(StoragePaths.downloadDir, strName);
		if (tmpFile.isFile()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = getMimeType(tmpFile);
			intent.setDataAndType(Uri.fromFile(tmpFile), type);
			context.startActivity(intent);
		}
	}

	public String getMimeType(File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
		String type = "*";
		if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid")
				|| ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav")) {
			type = "audio";
		} else if (ext.equals("3gp") || ext.equals("mp4")) {
			type = "video";
		} else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png")
				|| ext.equals("jpeg") || ext.equals("bmp")) {
			type = "image";
		} else if (ext.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}

		if (!ext.equals("apk")) {
			type += "/*";
		}

		return type;
	}

	protected class ServerReceiver extends BroadcastReceiver {
		public ServerReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "Result" extra selects the outcome: 1 success (open the file), 2 failure, 3
			// cancelled; a missing extra reads as 0 and is ignored. Each handled case clears
			// notification 1 and resets the state in the foreground, or stops the service
			// otherwise.
			if ("com.pelmezo.ktvdaren.services.DownloadServer".equals(intent.getAction())) {
				int resultCode = intent.getIntExtra("Result", 0);
				Logger2.log("KtvdarenResidentServerLOG", "MyBroadcastReceiver_DownloadServer!\n");
				switch (resultCode) {
				case 1:
					Logger2.log("KtvdarenResidentServerLOG", "下载成功，安装程序");
					// Opens strFileName, the name given to the last accepted startDownloadTask
					// call.
					openDownloadedFile(KtvdarenResidentServer.this, strFileName);
					//停止后台服务
					if (ServiceUtils.isAppForeground(KtvdarenResidentServer.this)) {
						Logger2.log("KtvdarenResidentServerLOG", "主程序还在运行");
						if (m_NotificationManager != null)
				            m_NotificationManager.cancel(1);
				        i_download_state = download_Default;
					} else {
						Logger2.log("KtvdarenResidentServerLOG", "主程序已停止");
						stopSelf();
					}
					break;
				case 2:
					Logger2.log("KtvdarenResidentServerLOG", "下载失败，关闭通知");
					//停止后台服务
					if (ServiceUtils.isAppForeground(KtvdarenResidentServer.this)) {
						Logger2.log("KtvdarenResidentServerLOG", "主程序还在运行");
						if (m_NotificationManager != null)
				            m_NotificationManager.cancel(1);
				        i_download_state = download_Default;
					} else {
						Logger2.log("KtvdarenResidentServerLOG", "主程序已停止");
						stopSelf();
					}
					break;
				case 3:
					Logger2.log("KtvdarenResidentServerLOG", "取消任务");
					//停止后台服务
					if (ServiceUtils.isAppForeground(KtvdarenResidentServer.this)) {
						Logger2.log("KtvdarenResidentServerLOG", "主程序还在运行");
						if (m_NotificationManager != null)
				            m_NotificationManager.cancel(1);
				        i_download_state = download_Default;
					} else {
						Logger2.log("KtvdarenResidentServerLOG", "主程序已停止");
						stopSelf();
					}
					break;
				default:
					break;
				}
			} else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				// TIME_TICK fires once a minute, so the stored date is checked every timeTickLimit
				// (10) ticks. The date is kept in the stream config's status (month) and level
				// (day-of-month) fields; if month 4 day 30 is stored and today is month 5 day 1,
				// the push timers are rebuilt and today's values saved. Calendar months start at
				// 0.
				Log.d("KtvdarenResidentServerLOG", "时间自然流逝");
				timeTickCount++;
				if (timeTickCount >= timeTickLimit) {
					timeTickCount = 0;
		            SharedPrefsConfig prefsConfig = new SharedPrefsConfig(KtvdarenResidentServer.this);
		            LocationHolder.appState = prefsConfig.loadAppState();
		            ListState requestConfig = LocationHolder.appState.getStreamConfig();
					
					if (requestConfig != null) {
						int month = requestConfig.getStatus();
						int day = requestConfig.getLevel();
						Calendar c = Calendar.getInstance();
						if (month != c.get(Calendar.MONTH) || day != c.get(Calendar.DAY_OF_MONTH)) {
							//新的一天开始，推送重新定时
							Log.d("KtvdarenResidentServerLOG", "新的一天开始，推送重新定时");
							scheduleTimers();
							requestConfig.setStatus(c.get(Calendar.MONTH));
							requestConfig.setLevel(c.get(Calendar.DAY_OF_MONTH));
							prefsConfig.saveLocalConfig(requestConfig);
						}
					}
				}
				
			    // On every tick the current time in epoch seconds is stored, whether or not the
			    // date check ran.
			    Calendar c = Calendar.getInstance();
			    RequestInfoStore configPlatformHelper = new RequestInfoStore(KtvdarenResidentServer.this);
			    configPlatformHelper.saveCurTime(c.getTimeInMillis()/1000);
			} else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				Log.d("KtvdarenResidentServerLOG", "时间设置改变");
				//时区改变
			    RequestInfoStore configPlatformHelper = new RequestInfoStore(KtvdarenResidentServer.this);
			    // With stored time info, saves a compensation of startTime - now + endTime in
			    // seconds, then the current time; for startTime 1000, now 1060 and endTime 50 the
			    // saved value is -10.
			    TimeRangeInfo timeEntity = configPlatformHelper.loadTimeInfo();
			    if (timeEntity != null) {
			    	//计算有效时间
			    	Calendar c = Calendar.getInstance();
			    	long curTime = c.getTimeInMillis()/1000;
			    	long time1 = timeEntity.getStartTime() - curTime;
			    	long error = time1 + timeEntity.getEndTime();
			    	configPlatformHelper.saveCompensate(error);
			    	configPlatformHelper.saveCurTime(curTime);
			    }
			} else if ("Pushmsg.VersionUpdate".equals(intent.getAction())) {
				// Acts only when the intent carries extras, and copies all of them into the update
				// dialog's intent; NEW_TASK is needed when starting an activity from a service.
				Log.d("KtvdarenResidentServerLOG", "驻留服务接受消息推送栏信息");
				//更新版本通知模式
				if (intent.getExtras() != null) {
					//启动更新栏
					Log.d("KtvdarenResidentServerLOG", "filePath = "+intent.getStringExtra("VersionFilePath")+"   fileName = "+intent.getStringExtra("VersionFileName"));
			        Intent dialogIntent = new Intent(KtvdarenResidentServer.this, VersionUpdateActivityDlg.class);
			        dialogIntent.putExtras(intent);
			        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				}
			} else if ("Pushmsg.DistributeActivity".equals(intent.getAction())) {
				//页面跳转模式,重新启动程序开启指定页面
				if (intent.getExtras() != null) {
					Log.d("KtvdarenResidentServerLOG", "驻留服务接受消息推送栏信息：页面派发");
					// Copies the whole pushed intent, including its action, data and extras, and
					// redirects it to MainActivity.
					Intent mainIntent = new Intent(intent);
					mainIntent.setClass(KtvdarenResidentServer.this.getApplication(), MainActivity.class);
			        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
					startActivity(mainIntent);
				}
			} else if ("UPDATE_SYATEMSETINFO".equals(intent.getAction()) || "Pushmsg.VauleChange".equals(intent.getAction())) {
				Log.d("KtvdarenResidentServerLOG", "推送信息重新设定参数");
				// Push settings may have changed, so the timers are rebuilt from the freshly
				// stored configuration.
				scheduleTimers();
			}
		}
	}

	/******************************************************
	 *  歌星信息处理
	 ******************************************************/
	/**
	 * 处理歌星信息下载的情况
	 */
	public final static int downloadSingerDBInfo_singon = 1;
	public final static int downloadSingerDBInfo_default = 4;
	/**
	 * Busy while a singer refresh may be running; updateSingerInfo refuses new requests while it
	 * equals downloadSingerDBInfo_singon.
	 */
	int i_SingerInfoLoadStatue = downloadSingerDBInfo_default;

	/**
	 * Resets the status to default and returns when the config or its singer path or add time is
	 * missing, so the binder can try again later.
	 */
	public void refreshSingerInfo(ClientConfig configPlatfromEntity, ListState requestConfig) {
		if (configPlatfromEntity == null || configPlatfromEntity.getSingerAddTime() == null || configPlatfromEntity.getSingerFilePath() == null) {
			i_SingerInfoLoadStatue = downloadSingerDBInfo_default;
			return;
		}
		//进行歌星名称截取
		String singerDBtime = "";
    	Log.d("KtvdarenResidentServerLOG", "configPlatfromEntity.singerinfodbtime = "+configPlatfromEntity.getSingerAddTime()+"   configPlatfromEntity.singerinfodbpath = "+configPlatfromEntity.getSingerFilePath()); 
		String singerInfoPath = configPlatfromEntity.getSingerFilePath() == null ? "" : configPlatfromEntity.getSingerFilePath();
    	// Turns both slash kinds into File.separator and keeps the text after the last one:
    	// "data\\x/singers.db" gives "singers.db", a path with no separator is kept whole, and one
    	// ending in a separator gives "".
    	String normalizedPath = Pattern.compile("[\\/]").matcher(singerInfoPath).replaceAll(File.separator);
        int index = normalizedPath.lastIndexOf(File.separator);
        if (index + 1 <= normalizedPath.length()) {
        	singerDBtime = normalizedPath.substring(index + 1);
        }
    	Log.d("KtvdarenResidentServerLOG", "ThreadId = "+Thread.currentThread().getId());
    	Log.d("KtvdarenResidentServerLOG", "歌星文件名称  = "+singerDBtime);
    	
		// Downloads again when there is no stored stream config, its title is blank, or the title
		// differs from the config's singer add time; otherwise nothing changed and the status
		// returns to default.
		if (requestConfig == null || requestConfig.getTitle() == null || requestConfig.getTitle().trim().equals("") || !requestConfig.getTitle().equals(configPlatfromEntity.getSingerAddTime())) {
			if (singerInfoCallback == null) {
				singerInfoCallback = new SongDataLoadListener(this);
			}
			Log.d("KtvdarenResidentServerLOG", "重新下载歌星数据");
			// The callback is created once and reused; the full path and the extracted file name
			// are both passed to SingerInfoHelper.
			SingerInfoHelper.downloadSingerInfo(this, configPlatfromEntity.getSingerFilePath(), singerDBtime, true, singerInfoCallback);
		} else {
			i_SingerInfoLoadStatue = downloadSingerDBInfo_default;
		}
	}

	/******************************************************
	 *  歌星音像删除
	 ******************************************************/
    private Thread img_thread;
	private SingerImageDeleter m_SingerImageDeleter;
	/**
	 * Walks the direct children of the parent directory and hands each "<name>(...)" directory to
	 * FileOperationHelper.collectFilesStoppable, stopping when the flag is set, the img_thread
	 * field is null or interrupted, or the helper throws.
	 */
	private class SingerImageDeleter implements Runnable {
		private File m_des_singer_dir; //目标目录
		private String m_singer_name = "";
		/**
		 * One-element array so the flag can be shared with collectFilesStoppable by reference; run
		 * returns as soon as it reads true.
		 */
		private boolean[] b_stop = new boolean[1];
		public SingerImageDeleter(File desFile, String singer_name) {
			m_des_singer_dir = desFile;
			m_singer_name = singer_name;
			b_stop[0] = false;
		}
		public void run() {
			Log.d("KtvdarenResidentServerLOG", "开始删除歌星图片");
			//进行歌星图片删除操作
			if (m_des_singer_dir != null && m_des_singer_dir.exists() && m_des_singer_dir.isDirectory() && m_singer_name != null && !m_singer_name.trim().equals("")) {
				File[] tmpFiles = m_des_singer_dir.listFiles();
				if (tmpFiles != null) {
					for (int im = 0; im < tmpFiles.length; im++) {
						// Checks the img_thread field rather than the current thread, so clearing
						// or interrupting that field's thread ends the loop before the next entry.
						if (img_thread == null || img_thread.isInterrupted()) {
							break;
						}
						if (tmpFiles[im] != null && tmpFiles[im].exists() && tmpFiles[im].isDirectory()) {
						    Log.d("KtvdarenResidentServerLOG", "delete filename = " + tmpFiles[im].getName());
							// For name "singer", "singer(0)" and "singer(12)" match, while
							// "singer" itself and "singers(1)" do not.
							if (tmpFiles[im].getName().startsWith(m_singer_name+"(") && tmpFiles[im].getName().endsWith(")")) {
								try {
									FileOperationHelper.collectFilesStoppable(tmpFiles[im],null,b_stop);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}
						}
						if (b_stop[0]) {
							return;
						}
					}
				}
			}
			Log.d("KtvdarenResidentServerLOG", "删除歌星图片结束");
		}
	}

	/******************************************************
	 *  定时器类
	 ******************************************************/
	private int timerRunCount = 0;
	/**
	 * Mode 1 marks the fixed-rate task and mode 0 a one-shot task; both send a push request when
	 * isPushEnabled allows, only the log differs, and any other mode does nothing.
	 */
	class PushTimerTask extends TimerTask {
		public int mode = 0;
		public PushTimerTask(int set_mode) {
			this.mode = set_mode;
		}
        public void run() {
        	if (mode == 1) {
        		// timerRunCount counts only the periodic runs.
        		Log.d("KtvdarenResidentServerLOG", "定时器循环执行  "+timerRunCount++);
	        	//判断是否推送消息来了
	        	if (isPushEnabled()) {
	        		requestPushMessage(KtvdarenResidentServer.this);
	        	}
	        } else if (mode == 0) {
	        	Log.d("KtvdarenResidentServerLOG", "定时器单次执行");
	        	//判断是否推送消息来了
	        	if (isPushEnabled()) {
	        		requestPushMessage(KtvdarenResidentServer.this);
	        	}
	        }
        }
    }
    
	/**
	 * Volatile because binder calls write it and the cleanup thread clears it from its finally
	 * block on another thread.
	 */
	private volatile Thread update_thread;
    /**
     * Deletes the cached databases first and stops there if the user name is blank; otherwise
     * deletes files in the user's mp3, head, cover and large-theme directories that each filter
     * accepts. The filters are built with this thread, which holds the name arrays.
     */
    class CleanupThread extends Thread {
        final KtvdarenResidentServer server = KtvdarenResidentServer.this;
        String[] imageDirs;
        String[] videoDirs;
        String[] audioDirs;
        String[] songNames;
        String cacheName;

        public CleanupThread(String user, String[] imageDirs, String[] videoDirs, String[] audioDirs) {
            this.imageDirs = imageDirs;
            this.videoDirs = videoDirs;
            this.audioDirs = audioDirs;
            this.cacheName = user;
        }

        @Override
        public void run() {
            MusicCollectedHelper.deleteCacheDbs(KtvdarenResidentServer.this);
            if (CacheImageUtil.isBlankString(cacheName)) {
                return;
            }

            try {
                if (imageDirs != null) {
                    File mediasDir = StoragePaths.userMp3Dir(cacheName);
                    File[] ls = mediasDir.listFiles(new MediaCacheFilter(this));
                    if (ls != null) {
                        for (File f : ls) {
                            f.delete();
                            // sleep(0) throws InterruptedException when the thread has been
                            // interrupted, so cancelCleanup stops deletion between files; the
                            // catch just returns.
                            sleep(0L);
                        }
                    }
                }
                if (videoDirs != null) {
                    File iconDir = StoragePaths.userHeadDir(cacheName);
                    File[] ls = iconDir.listFiles(new ReservedNameFilter(this));
                    if (ls != null) {
                        for (File f : ls) {
                            f.delete();
                            sleep(0L);
                        }
                    }
                }
                if (audioDirs != null) {
                    File posterDir = StoragePaths.userCoverDir(cacheName);
                    File[] ls = posterDir.listFiles(new ExcludedNameFilter(this));
                    if (ls != null) {
                        for (File f : ls) {
                            f.delete();
                            sleep(0L);
                        }
                    }
                }

                // Category 0 items supply the names for the large-theme pass; a missing image
                // becomes an empty string so array positions still line up with the items.
                List<ImageSet> items = MusicCollectedHelper.loadItemsByCategory(KtvdarenResidentServer.this, 0);
                if (items == null) {
                	songNames = new String[0];
                } else {
                    int size = items.size();
                    songNames = new String[size];
                    for (int i = 0; i < size; i++) {
                        ImageSource image = items.get(i).getImage();
                        songNames[i] = (image == null ? "" : BitmapUtils.sanitizeFileName(image.getFileName()));
                    }
                }
                if (songNames != null) {
                    File noTilesDir = StoragePaths.userLargeThemeDir(cacheName);
                    File[] ls = noTilesDir.listFiles(new IgnoredNameFilter(this));
                    if (ls != null) {
                        for (File f : ls) {
                            f.delete();
                            sleep(0L);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // 中断后将停止执行
                return;
            } finally {
                // Runs on normal end, interrupt or any exception, so update_thread never keeps
                // pointing at a finished thread.
                update_thread = null;
            }
        }
    }
    
    /******************************************************
	 *  推送消息相关
	 ******************************************************/
    public static final int PUSH_MESSAGE_DEFAULT = 4;
	/**
	 * IDLE is set while a push request is outstanding and blocks new ones; BUSY marks a failed
	 * attempt, which still lets the next timer try.
	 */
	public static final int PUSH_MESSAGE_IDLE = 1;
    public static final int PUSH_MESSAGE_BUSY = 2;
	
    private String timingPush; //定时推送时间
    /**
     * Upper bound, treated as seconds, of the random delay added to each timed push; 20000 is kept
     * unless loadPushConfig reads another value.
     */
    private int timingPushMargin = 20000; //定时推送时间误差
    /**
     * Period of the repeating push poll in seconds; zero or below means no periodic timer.
     */
    private int circlePush = 0; //处格多少时间推送一次
    private int timeTickLimit = 10;
    private int timeTickCount = 0;
	int pushStatus = PUSH_MESSAGE_DEFAULT;
	/**
	 * 请求推送信息
	 * @param context
	 */
	private ServiceRequest.RequestHandle requestPushMessage(Context context) {
		// Sends a request only for a user id above zero with a stored stream config; the query
		// carries the user id, the MARKET_CHANNEL meta-data value, device type 1, the message
		// type, the app versionCode and the two last ids taken from the config's count and total.
		// Returns null when nothing is sent.
		ServiceRequest.RequestHandle requestTask = null;
		if (context != null) {
			pushStatus = PUSH_MESSAGE_IDLE;
			int userId = getCurrentUserId();
			if (userId > 0) {
				Log.d("KtvdarenResidentServerLOG", "UserId = " + userId);
	            SharedPrefsConfig prefsConfig = new SharedPrefsConfig(context);
	            LocationHolder.appState = prefsConfig.loadAppState();
	            ListState listState = LocationHolder.appState.getStreamConfig();
				if (listState != null) {
					String msgType = listState.getDescription();
					int lastid_a = listState.getCount();
					int lastid_b = listState.getTotal();
					PackageManager manager = context.getPackageManager();
					int appVersion = 0;
					try {
						appVersion = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						// Any failure before sending sets BUSY rather than leaving IDLE, so
						// isPushEnabled lets the next timer fire retry.
						pushStatus = PUSH_MESSAGE_BUSY;
						return requestTask;
					}
					int channel = NetConfigHelper.readMetaDataInt(context, "MARKET_CHANNEL");
					String param = "userid="+userId+"&channelid="+channel+"&devicetype=1&messagetype="+msgType+"&version="+appVersion+"&lastid_a="+lastid_a+"&lastid_b="+lastid_b;
					requestTask = new ServiceRequest(true, "http://push.karaoke-app.example/", "PushService.aspx", "pushmsg", param, appVersion, channel).execute(new PushMessageTask(this));
				} else {
					pushStatus = PUSH_MESSAGE_BUSY;
				}
			} else {
				pushStatus = PUSH_MESSAGE_BUSY;
				Log.d("KtvdarenResidentServerLOG", "用户ID为 0");
			}
		}
		return requestTask;
	}
	
	private int getCurrentUserId() {
		return AccountManager.getInstance().getCurrentUid(getApplicationContext());
	}
	
	/**
	 * True only when no request is marked as outstanding, pushMsgFlag equals 2 and pushMsgEnabled
	 * is non-zero; the defaults 2 and 1 enable pushes until loadPushConfig reads otherwise.
	 */
	private boolean isPushEnabled() {
		boolean b_state = false;

		if (pushStatus != PUSH_MESSAGE_IDLE) {
    		Log.d("KtvdarenResidentServerLOG", "mIsPushMsg = "+pushMsgFlag+"   mIsPushMsgEnable = "+pushMsgEnabled);
    		if (pushMsgFlag == 2 && pushMsgEnabled != 0) {
    			b_state = true;
    		} else {
    			b_state = false;
    		}
    	} else {
			b_state = false;
    	}
    	return b_state;
    }
	
	//推送相关的变量
    private int pushMsgFlag = 2; //是否开启推送
    private int pushMsgEnabled = 1;
    private String pushMsgType = "";
    /**
     * Reloads the shared static appState and copies the push fields; when either config is
     * missing, the previous values of its fields stay in place.
     */
    private void loadPushConfig() {
        SharedPrefsConfig prefsConfig = new SharedPrefsConfig(KtvdarenResidentServer.this);
        LocationHolder.appState = prefsConfig.loadAppState();
        ClientConfig clientConfig = LocationHolder.appState.getNetworkConfig();
        ListState listState = LocationHolder.appState.getStreamConfig();
        
		if (clientConfig != null) {
	        pushMsgFlag = clientConfig.getIsPush();
	        timingPush = clientConfig.getTimingPush();
	        timingPushMargin = clientConfig.getTimingPushMargin();
	        circlePush = clientConfig.getCirclePush();
		}
		
		if (listState != null) {
	        pushMsgEnabled = listState.getPageSize();
	        pushMsgType = listState.getDescription();
		}

        Log.d("KtvdarenResidentServerLOG", 
        		"mIsPushMsg = "+pushMsgFlag+
        		"  mTimingPush = "+timingPush+
        		"  mTimingPushMargin = "+timingPushMargin+
        		"  mCirclePush = "+circlePush+
        		"  mIsPushMsgEnable = "+pushMsgEnabled+
        		"  mPushMsgType = "+pushMsgType);
    }
	
    /**
     * Each comma-separated "H:M" entry becomes a one-shot timer today, pushed later by a random 0
     * to timingPushMargin seconds. For "23:59" and a random 125: second 5, minute 61, so hour 24
     * and minute 1, so day + 1 and hour 0, giving 00:01:05 tomorrow; Calendar's lenient set rolls
     * the day past month end.
     */
    public void scheduleTimers() {
    	loadPushConfig();
    	if (timingPush != null && !timingPush.equals("")) {
    		//添加推送定时任务
			String[] tempSet = new String[0];
			StringTokenizer token = new StringTokenizer(timingPush, ",");
			int count = token.countTokens();
			if (count > 0) {
				tempSet = new String[count];
				int m = 0;
				while (token.hasMoreElements() && m < count) {
					tempSet[m] = (String) token.nextElement();
					m++;
				}
			}
			
			// Cancels and drops the previous one-shot timers before new ones are made, so a
			// reschedule does not fire old times twice.
			if (m_ScheduledTimers != null) {
				for (int m = 0; m < m_ScheduledTimers.size(); m++) {
					m_ScheduledTimers.get(m).cancel();
				}
				m_ScheduledTimers.clear();
				m_ScheduledTimers = null;
			}
			
    		for (int i = 0; i < tempSet.length; i++) {
    			Log.d("KtvdarenResidentServerLOG", "timer = " + tempSet[i]);
    			
    			// Entries without a colon, such as "8", are skipped; "8:" is accepted with minute
    			// 0.
    			if (tempSet[i] == null || tempSet[i].equals("") || !tempSet[i].contains(":")) {
    				continue;
    			}
        		Calendar calendar = Calendar.getInstance();  
        		int year = calendar.get(Calendar.YEAR); 
        		int month = calendar.get(Calendar.MONTH); 
        		int day = calendar.get(Calendar.DATE); 
        		int hour = 0; 
        		int minute = 0; 
        		int second = 0;
        		Log.d("KtvdarenResidentServerLOG", "year = "+year+"  month = "+month+"  day = "+day+"  hour = "+hour+"  min = "+minute);
        		
    			int space = tempSet[i].indexOf(":");
    			int randum = 0;
    			try {
    				// Integer.valueOf does not trim, so an entry such as "9: 30" throws
    				// NumberFormatException and is skipped by the catch below.
    				hour = Integer.valueOf(tempSet[i].substring(0, space));
        			if (space + 1 < tempSet[i].length()) {
        				minute = Integer.valueOf(tempSet[i].substring(space + 1));
        			}
        			if (timingPushMargin > 0) {
        				randum = (new Random()).nextInt(timingPushMargin);
        			}
        			Log.d("KtvdarenResidentServerLOG", "randum = " + randum + "  sethour = " + hour + "  setminute = " + minute + "  setsecond = " + second);
        			second = randum % 60 + second;
        			minute += (randum / 60);
        			hour += (minute / 60);
        			minute %= 60;
        			day += (hour / 24);
        			hour %= 24;
        			Log.d("KtvdarenResidentServerLOG", "setday = " + day + "sethour = " + hour + "  setminute = " + minute + "  setsecond = " + second);

        			calendar.set(year, month, day, hour, minute, second);
                	// Times already past are not shifted to tomorrow; the daily check in the
                	// TIME_TICK handler reschedules them on the next day.
                	if (calendar.compareTo(Calendar.getInstance()) >= 0) {
						//生成定时任务
						Date setTime = calendar.getTime();
			    		if (m_ScheduledTimers == null) {
			    			m_ScheduledTimers = new ArrayList<Timer>();
			    		}
			    		Timer timer = new Timer(true);
			    		timer.schedule(new PushTimerTask(0), setTime);
						m_ScheduledTimers.add(timer);
                	}
    			} catch (NumberFormatException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
		// A cancelled Timer cannot take new tasks, so the periodic timer and its task are always
		// discarded and rebuilt.
		if (m_PeriodicTimer != null) {
			m_PeriodicTimer.cancel();
			m_PeriodicTimer = null;
		}

		if (m_pushtask != null) {
			m_pushtask.cancel();
			m_pushtask = null;
		}
		if (circlePush > 0) {
	        m_pushtask = new PushTimerTask(1);
	        m_PeriodicTimer = new Timer(true);
	        // First run 30 seconds from now, then every circlePush seconds; a value of 300 polls
	        // every five minutes.
	        m_PeriodicTimer.scheduleAtFixedRate(m_pushtask, 30000, circlePush*1000);
		}
    }
    
    /******************************************************
	 * 好友列表与设备绑定处理
	 ******************************************************/
    public static final int friendUpdateOn = 1;
	public static final int friendUpdateOff = 4;
	NetworkTask<ApiTask> currentTask;
	/**
	 * Volatile because requestFriendUpdate sets it and it may be reset from another thread.
	 */
	volatile int friendUpdateStatus = friendUpdateOff;
	/**
	 * Stores the FriendSyncTask in currentTask, the same field startDataTask uses, so a later
	 * refreshData cancels it.
	 */
	private void startFriendUpdate() {
		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(getApplicationContext());
		if (user == null) {
			this.friendUpdateStatus = friendUpdateOff;
			Log.d("KtvdarenResidentServerLOG", "当前用户不存在，返回");
			return;
		}
		
		currentTask = new FriendSyncTask(this, user);
		currentTask.createWorker();
	}
	
	/******************************************************
	 * 执行歌单和音像数据更新操作
	 ******************************************************/
	private void startDataTask(boolean isForce) {
		// Returns without touching currentTask when there is no current user.
		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(getApplicationContext());
		if (user == null) {
			Log.d("KtvdarenResidentServerLOG", "当前用户不存在，返回");
			return;
		}
		
		ArrayList<Placement> records = MusicCollectedHelper.loadRecords(this);
		Placement[] playlistItems = null;
		// An empty or missing record list is passed as null rather than an empty array.
		if (records != null && records.size() > 0) {
			playlistItems = new Placement[records.size()];
			records.toArray(playlistItems);
		}
		
		if (currentTask != null) {
			currentTask.cancel();
			Log.d("KtvdarenResidentServerLOG", "当前有任务在执行，取消当前正在执行的任务");
		}
		currentTask = new CollectionSyncTask(this, user, playlistItems, isForce);
		currentTask.createWorker();
	}
	
	/**
	 * Compares the name up to its first dot, or the whole name when it has no dot or starts with
	 * one, against fullPath starting after its last '/'; "song.mp3" and "/a/song.lrc" both yield
	 * "song", so the result is true.
	 */
	final boolean matchesFileName(String name, String fullPath) {
		int firstDot = name.indexOf('.');
		if (firstDot <= 0) {
			firstDot = name.length();
		}
		// When there is no '/' the comparison starts at the beginning of fullPath.
		int lastPath = fullPath.lastIndexOf('/');
		if (lastPath > 0) {
			lastPath++;
		} else {
			lastPath = 0;
		}
		return name.regionMatches(0, fullPath, lastPath, firstDot);
	}
	
}
