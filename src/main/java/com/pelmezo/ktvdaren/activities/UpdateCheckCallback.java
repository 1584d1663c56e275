/*
 * Handles a version-check result for the settings screen. If an update is reported, it dismisses
 * the loading dialog. It then offers to install a file already in the download directory whose
 * size matches, or, if LocationHolder's instance is in state 2 or 4, offers to download it;
 * otherwise it toasts that the app is current. onNoVersion closes the loading dialog and toasts
 * the network-timeout string. Dialog buttons are wired to the small listener classes, which
 * dismiss the dialog and call into LocationHolder.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.model.SongInfo2;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.CheckVersionHelper;

import java.io.File;
import java.net.URLEncoder;

class UpdateCheckCallback implements CheckVersionHelper.UpdateListener {

	final SettingActivity activity;
	final Context context;

	UpdateCheckCallback(SettingActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onVersionFound(SongInfo2 songInfo) {
		// The update path runs only when getFileSize() returns exactly 1; a null songInfo or any
		// other value takes the up-to-date branch.
		boolean newVersionAvailable = songInfo != null
				&& songInfo.getFileSize() == 1;
		if (!newVersionAvailable) {
			if (activity.loadingDialog != null) {
				activity.loadingDialog.scheduleTryDismiss();
			}
			ToastUtils.showShort(activity, "当前已是最新版本");
			return;
		}

		if (activity.loadingDialog != null) {
			activity.loadingDialog.scheduleTryDismiss();
		}

		// The directory is created first so the file lookup below runs against an existing
		// directory.
		if (!StoragePaths.downloadDir.exists()) {
			StoragePaths.downloadDir.mkdirs();
		}

		boolean downloaded = false;
		if (songInfo != null && songInfo.getArtist() != null) {
			String encodeName = songInfo.getArtist();
			// The local name is the URL-encoded getArtist() value, the same encoding
			// UpdateDownloadClickListener applies when building the download address.
			File apkFile = new File(StoragePaths.downloadDir,
					URLEncoder.encode(encodeName));
			if (apkFile.exists()) {
				long fileSize = songInfo.getPlayCount();
				// Only an exact length match counts: a 1,000,000-byte file with getPlayCount() of
				// 1,000,000 gets the install dialog, while a 600,000-byte file falls through to
				// the download branch.
				if (apkFile.length() == fileSize) {
					downloaded = true;
				}
			}
		}

		if (downloaded) {
			final Dialog installDialog = new Dialog(context);
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.update_version_dialog,
					new FrameLayout(activity), false);
			Button btn_ok = (Button) view.findViewById(R.id.update_dialog_ok);
			btn_ok.setText("安装程序");
			btn_ok.setOnClickListener(new UpdateInstallClickListener(this,
					installDialog, songInfo));
			Button btn_cancel = (Button) view
					.findViewById(R.id.update_dialog_cancel);
			btn_cancel.setText("取消");
			btn_cancel
					.setOnClickListener(new UpdateDialogCancelListener(this,
							installDialog));
			TextView txt_title = (TextView) view
					.findViewById(R.id.update_dialog_title);
			TextView txt_info = (TextView) view
					.findViewById(R.id.update_dialog_txt);
			TextView checkBox_txt = (TextView) view
					.findViewById(R.id.update_dialog_checkbox_txt);
			checkBox_txt.setVisibility(View.GONE);
			txt_title.setVisibility(View.GONE);
			txt_info.setText("检测到已下载最新版本"
					+ (songInfo == null ? "" : songInfo.getTitle())
					+ "的安装包，是否安装更新？");
			installDialog.setTitle("安装提示");
			installDialog.setContentView(view);
			installDialog.show();
		} else {
			// The installed version name is stored on the activity before the download branch; a
			// lookup failure is only logged and the flow continues.
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				activity.versionName = info.versionName;
				Logger2.debug(SettingActivity.LOG_TAG, "版本号是： "
						+ activity.versionName);
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.debug(SettingActivity.LOG_TAG, "获得版本信息失败");
			}
			// Download is offered only when LocationHolder.instance exists and getState() is 2 or
			// 4. Any other state toasts that an update service is already running, and a null
			// instance is only logged.
			if (LocationHolder.instance == null) {
				Logger2.debug("SettingActivity", "绑定下载服务失败");
			} else if (LocationHolder.instance != null
					&& (LocationHolder.instance.getState() == 2
							|| LocationHolder.instance.getState() == 4)) {
				final Dialog upgradeDialog = new Dialog(context);
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(
						R.layout.update_version_dialog,
						new FrameLayout(activity), false);
				Button btn_ok = (Button) view
						.findViewById(R.id.update_dialog_ok);

				btn_ok.setOnClickListener(new UpdateDownloadClickListener(
						this, upgradeDialog, songInfo));
				Button btn_cancel = (Button) view
						.findViewById(R.id.update_dialog_cancel);
				btn_cancel
						.setOnClickListener(new UpgradeDialogCancelListener(
								this, upgradeDialog));
				TextView checkBox_txt = (TextView) view
						.findViewById(R.id.update_dialog_checkbox_txt);
				TextView txt_info = (TextView) view
						.findViewById(R.id.update_dialog_txt);
				txt_info.setText(songInfo == null ? "" : songInfo.getGenre());
				upgradeDialog.setContentView(view);
				upgradeDialog.setTitle("版本更新");
				btn_ok.setText("立即升级");
				checkBox_txt.setVisibility(View.GONE);
				upgradeDialog.show();
			} else if (LocationHolder.instance != null) {
				ToastUtils.showShort(activity, "当前已有更新服务在运行");
			}
		}
	}

	@Override
	public void onNoVersion() {
		// The loading dialog is force-dismissed, and then a further dismiss is scheduled before
		// the timeout toast.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.forceDismiss();
		}
		if (activity.loadingDialog != null) {
			activity.loadingDialog.scheduleTryDismiss();
		}
		ToastUtils.showShort(activity,
				activity.getResources().getString(R.string.network_timeout));
	}
}
