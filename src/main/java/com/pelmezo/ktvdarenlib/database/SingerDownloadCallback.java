/*
 * Receives download events for the singer archive and hands the finished result to a
 * SingerDownloadTask. Progress, length and percent events are ignored.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.util.FileDownloader;

final class SingerDownloadCallback implements FileDownloader.DownloadListener {
	SingerDownloadCallback(Context c, DbCallback cb) {
		this.context = c;
		this.callback = cb;
	}

	final Context context;
	final DbCallback callback;

	/**
	 * The import runs on a new thread, so unzipping, deleting files and the DbCallback's onFinish
	 * or onError calls all happen on that worker thread rather than the thread that reported the
	 * download.
	 */
	@Override
	public void onResult(String downloadResult, String savePath) {
		Log.d("SingerInfoListHelperLOG", "歌星数据下载完成  downloadResult = " + downloadResult);
		Log.d("SingerInfoListHelperLOG", "Thread Id = " + Thread.currentThread().getId());
		new Thread(new SingerDownloadTask(this, downloadResult, savePath)).start();
	}

	@Override
	public void onProgress(int progress, String info) {

	}

	@Override
	public void onMaxLength(String maxLength) {

	}

	@Override
	public void onPercent(String percent) {

	}

}
