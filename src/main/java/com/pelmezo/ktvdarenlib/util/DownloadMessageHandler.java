/*
 * Delivers download events to the FileDownloader's listener on the looper it is built with. Each
 * message carries one key set by FileDownloader.sendMessage, and each key found in the bundle maps
 * to one listener callback.
 */
package com.pelmezo.ktvdarenlib.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DownloadMessageHandler extends Handler{

	final FileDownloader downloader;

	DownloadMessageHandler(FileDownloader downloader, Looper mainLooper) {
		super(mainLooper);
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bu = msg.getData();
		if(bu.containsKey("maxLen")){
			String maxLen = bu.getString("maxLen");
			downloader.listener.onMaxLength(maxLen);
		}

		if(bu.containsKey("currentPercent")){
			String currentPercent = bu.getString("currentPercent");
			downloader.listener.onPercent(currentPercent);
		}

		if(bu.containsKey("DownloadResult")){
			String msgType = bu.getString("DownloadResult");
			// The reported path is the explicit file if one is set, else the non-blank file name,
			// else an empty string.
			String filePath = "";
			if(downloader.file != null)
				filePath = downloader.file.getPath();
			else if(downloader.fileName != null && !"".equals(downloader.fileName.trim()))
				filePath = downloader.fileName;
			downloader.listener.onResult(msgType, filePath);
		}

		if(bu.containsKey("currentValue")){
			String currentValue = bu.getString("currentValue");
			// currentValue has the form bytes-percent; for example, "20480-40.00" becomes
			// onProgress(20480, "40.00").
			String[] tv = currentValue.split("-");

			downloader.listener.onProgress(Integer.valueOf(tv[0]), tv[1]);
		}
	}
	
}
