/*
 * Shows a dialog-styled update prompt for a new app version whose details arrive as intent extras.
 * onCreate makes sure the resident service is running and binds to it, reads the version extras
 * into fields, then calls showUpdateDialog to choose between two modes. If a download file of the
 * expected size is already present, the dialog offers installation; otherwise it shows the change
 * log and starts the update flow. The binding and the ActivityStack entry are both undone in
 * onDestroy.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.services.ServiceUtils;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.File;

/**
 * 版本更新提示对话框展示Activity
 */
public class VersionUpdateActivityDlg extends Activity {

	private Button okButton;
	private Button cancelButton;
	private TextView titleView;
	private TextView contentView;
	private String fileName;
	private String filePath;
	private int fileSize;
	private String versionLog;
	private String versionName;
	private int versionNum;

	/**
	 * Reset to null alongside connection in onDestroy, so nothing here keeps a service reference
	 * after the activity is destroyed.
	 */
	KtvdarenResidentServer.ServiceBinder boundService = null;

	/**
	 * Built with the activity itself, before onCreate runs. It is set to null once it has been
	 * unbound in onDestroy.
	 */
	private ServiceConnection connection = new UpdateServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.log("VersionUpdateActivityDlgLOG", "oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version_dialog);
		// 如果服务没有运行,启动服务
		if (!ServiceUtils.isServiceRunning(this, KtvdarenResidentServer.class.getName())) {
			KtvDarenApplication app = (KtvDarenApplication) getApplication();
			startService(app.getResidentIntent());
		}
		// 保持activity与服务的连接.
		bindService(((KtvDarenApplication) getApplication()).getResidentIntent(), connection, Context.BIND_AUTO_CREATE);
		// activity首先读取新版本的相关信息。
		Intent intent = getIntent();
		// With no extras, every field keeps its default (null strings, 0 sizes). showUpdateDialog
		// then fails its fileName check and falls through to the update branch.
		if (intent != null && intent.getExtras() != null) {
			fileName = intent.getStringExtra("VersionFileName");
			filePath = intent.getStringExtra("VersionFilePath");
			fileSize = intent.getIntExtra("VersionFileSize", 0);
			versionLog = intent.getStringExtra("VersionLog");
			versionName = intent.getStringExtra("VersionName");
			versionNum = intent.getIntExtra("VersionNum", 0);
		}
		Log.d("VersionUpdateActivityDlgLOG", fileName + " | " + filePath + " | " + fileSize + " | "
				+ versionLog + " | " + versionLog + " | " + versionName + " | " + versionNum);

		showUpdateDialog(filePath, fileName, versionLog, versionName, fileSize);

		// Paired with ActivityStack.remove in onDestroy.
		ActivityStack.add(this);
	}

	/**
	 * 初始化对话框：本地已有完整安装包时提示安装，否则显示更新内容
	 *
	 * @param filePath
	 *            新版本文件路径
	 * @param fileName
	 *            新版本文件名
	 * @param versionLog
	 *            更新说明
	 * @param versionName
	 *            新版本名称
	 * @param fileSize
	 *            新版本文件大小
	 */
	public void showUpdateDialog(final String filePath, String fileName, String versionLog, String versionName,
			int fileSize) {
		okButton = (Button) findViewById(R.id.update_dialog_ok);
		cancelButton = (Button) findViewById(R.id.update_dialog_cancel);
		titleView = (TextView) findViewById(R.id.update_dialog_title);
		contentView = (TextView) findViewById(R.id.update_dialog_txt);

		// The download directory is created up front so the local-file check below and any later
		// download have somewhere to point.
		if(!StoragePaths.downloadDir.exists()){
			StoragePaths.downloadDir.mkdirs();
		}
		// 如果该文件已存在且大小一致，则显示为安装
		boolean needUpdate = true;
		// Both name and path must be non-blank before a local copy is looked for. The file is
		// resolved by fileName inside downloadDir; filePath is only checked here and passed on to
		// the update listener.
		if (fileName != null && !fileName.trim().equals("") && filePath != null && !filePath.trim().equals("")) {
			File file = new File(StoragePaths.downloadDir, fileName);
			Log.d("VersionUpdateActivityDlgLOG", "本地文件存在，直接安装，无需更新提示！ size = " + fileSize
					+ "  local = " + ((file == null) ? "null" : file.length()));
			// Only an exact length match counts as complete. For example, with fileSize 5242880, a
			// local file of 5242880 bytes gives the install prompt, while a partial 3000000-byte
			// file leaves needUpdate true.
			if (file.exists() && file.length() == fileSize) {
				needUpdate = false;
				Log.d("VersionUpdateActivityDlgLOG", "本地文件存在，直接安装，无需更新提示！ size = " + fileSize);
			}
		}

		// Install mode hides the title view and swaps the OK label; update mode keeps the default
		// label and shows the change log, or empty text when versionLog is null.
		if (!needUpdate) {
			okButton.setText("安装程序");
			okButton.setOnClickListener(new UpdateConfirmListener(this, fileName));
			titleView.setVisibility(View.GONE);
			String message = "检测到已下载最新版本" + (versionName == null ? "" : versionName) + "的安装包，是否安装更新？";
			contentView.setText(message);
			setTitle("安装提示");
		} else {
			okButton.setOnClickListener(new UpdateDialogClickListener(this, filePath, fileName));
			titleView.setText("更新内容");
			String message = (versionLog == null ? "" : versionLog);
			contentView.setText(message);
			setTitle("版本更新");
		}
		cancelButton.setText("取消");
		// Cancel behaves the same way in both modes.
		cancelButton.setOnClickListener(new DismissDialogListener(this));
	}

	@Override
	protected void onDestroy() {
		Logger2.log("VersionUpdateActivityDlgLOG", "ondestroy");
		super.onDestroy();

		// 解绑service
		if (connection != null) {
			Log.d("VersionUpdateActivityDlgLOG", "更新版本解除后台驻留服务");
			unbindService(connection);
			connection = null;
			boundService = null;
		}
		ActivityStack.remove(this);
	}

	@Override
	protected void onPause() {
		Logger2.log("VersionUpdateActivityDlgLOG", "onpause");
		super.onPause();
		// Analytics pause and resume calls are kept paired across the lifecycle.
		com.umeng.analytics.MobclickAgent.onPause(this);

	}

	@Override
	protected void onRestart() {
		Logger2.log("VersionUpdateActivityDlgLOG", "onrestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger2.log("VersionUpdateActivityDlgLOG", "onresume");
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		Logger2.log("VersionUpdateActivityDlgLOG", "onstart");
		super.onStart();
	}

}
