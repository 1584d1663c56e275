/*
 * Runs after a singer archive download to import it into the local database, record the singer
 * file metadata, and delete older archives. Any failure along the way leaves result false, and it
 * then reports to the DbCallback with onError. Success is reported with onFinish.
 */
package com.pelmezo.ktvdarenlib.database;

import android.util.Log;

import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.File;

class SingerDownloadTask implements Runnable {
	final SingerDownloadCallback owner;
	final String downloadResult, savePath;

	SingerDownloadTask(SingerDownloadCallback owner, String downloadResult, String savePath) {
		this.owner = owner;
		this.downloadResult = downloadResult;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		boolean result = false;
		// Only a download result of exactly "0" continues. The saved path must also be non-empty,
		// contain ".zip" and exist on disk, or else the task goes straight to onError.
		if (downloadResult.equals("0")) {
			if ((savePath != null) && (!savePath.equals("")) && (savePath.contains(".zip"))) {
				Log.d("SingerInfoListHelperLOG", "savePath = " + savePath);
				File fDownloadFile = new File(savePath);
				if (fDownloadFile.exists()) {
					result = SingerInfoHelper.importDatabaseZip(owner.context, fDownloadFile.getPath());
					if (result) {
						Log.d("SingerInfoListHelperLOG", "歌星数据加载成功，往本地写入标签");
						ClientConfig cc = null;
						ListState ls = null;
						SharedPrefsConfig s = new SharedPrefsConfig(owner.context);
						SessionState appState = s.loadAppState();
						// The path and add time from the network config are copied into the local
						// list state as subtitle and title. This happens only when the app state
						// loads and both configs are present; otherwise the import still counts as
						// a success.
						if (appState != null) {
							cc = appState.getNetworkConfig();
						}
						if (appState != null) {
							ls = appState.getStreamConfig();
						}
						if ((ls != null) && (cc != null)) {
							ls.setSubtitle(cc.getSingerFilePath());
							ls.setTitle(cc.getSingerAddTime());
							s.saveLocalConfig(ls);
						}

						// remove older singer archives, keeping the one just imported
						if (StoragePaths.singerInfoDir.exists()) {
							File[] files = StoragePaths.singerInfoDir.listFiles();
							if ((files != null) && (files.length > 0)) {
								for (int i = 0; i < files.length; i++) {
									if (files[i] != null) {
										if ((files[i].isFile()) && (files[i].exists())) {
											if ((files[i].getName().startsWith("ktvdarenDB_singerinfo_"))
													&& (files[i].getName().endsWith(".zip"))
													&& (!fDownloadFile.getName().equals(files[i].getName()))) {
												Log.d("SingerInfoListHelperLOG",
														"删除歌星备份信息文件 :" + files[i].getName());
												files[i].delete();
											} else if ((files[i].getName().startsWith("Singers_"))
													&& ((files[i].getName().endsWith(".zip"))
															|| (files[i].getName().endsWith(".txt")))) {
												Log.d("SingerInfoListHelperLOG", "删除歌星备份信息文件 :" + files[i].getName());
												files[i].delete();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// onFinish fires only when importDatabaseZip returned true, and each other path fires
		// onError. Neither call is made when no callback was given.
		if (result) {
			if (owner.callback != null)
				owner.callback.onFinish();
		} else if (owner.callback != null) {
			owner.callback.onError();
		}
	}
}
