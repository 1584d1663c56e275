/*
 * Runs one download for a FileDownloader on a background thread, resuming a partly written file
 * with an HTTP Range request. It reads the URL and target from the downloader's fields and updates
 * its downloadedBytes counter. It reports back through downloader.sendMessage in a fixed order:
 * maxLen first, then currentPercent and currentValue for each chunk, then DownloadResult.
 */
package com.pelmezo.ktvdarenlib.util;

import android.util.Log;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

class DownloadWorker implements Runnable {

	final FileDownloader downloader;

	DownloadWorker(FileDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		URL urls=null;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try{
			urls = new URL(downloader.url);
			Log.d("DownloadFile", "url = "+downloader.url);
			conn = (HttpURLConnection) urls.openConnection();
			// The first connection only learns the total length; the transfer itself uses a second
			// connection opened below.
			int maxLen = conn.getContentLength();
			double length = Double.valueOf(String.valueOf(maxLen));
			downloader.sendMessage("maxLen", String.valueOf(maxLen));

			File downloadFile = null;

			if(downloader.file != null) {
				downloadFile = downloader.file;
			}
			else if(downloader.fileName != null && !"".equals(downloader.fileName.trim())){
				if(!StoragePaths.downloadDir.exists()){
					StoragePaths.downloadDir.mkdirs();
				}
				downloadFile = new File(StoragePaths.downloadDir, downloader.fileName);
			}

			if (downloadFile == null){
				Log.d("DownloadFile", "downloadFileName or downloadFile not exit!");
				return;
			}



			long fileLen = 0;
			if(!downloadFile.exists()) {
				downloadFile.createNewFile();
			}else{
				fileLen = downloadFile.length();
				// An existing file that is already as long as the reported length counts as
				// finished. It is reported with result "0" and nothing is transferred.
				if(fileLen == maxLen){
					Log.d("DownloadFile ", "文件已经下载完全");
					downloader.sendMessage("DownloadResult", "0");
					return;
				}
			}

			Log.d("DownloadFile", "开始下载文件  : length = " + maxLen);
			conn = (HttpURLConnection) urls.openConnection();
			conn.addRequestProperty("Range",String.format("bytes=%d-%d", fileLen,maxLen));

			is = new BufferedInputStream(conn.getInputStream());
			// A server that ignores Range sends the whole body, so the offset is reset to zero and
			// the file below is truncated instead of appended to.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				fileLen = 0;
			}

			fos = new FileOutputStream(downloadFile, fileLen > 0);

			byte[] buf = new byte[1024 * 10];
			int readLen = 0;

			downloader.downloadedBytes = 0;
			String curValue = "";

			DecimalFormat df = new DecimalFormat("#0.00");


			while((readLen=is.read(buf))!=-1){
				downloader.downloadedBytes+=readLen;
				fos.write(buf, 0, readLen);

				// The percentage counts bytes already on disk plus bytes read now; for example,
				// 5000 existing plus 5000 read out of 20000 gives "50.00".
				String tmp = df.format(Double.valueOf(String.valueOf(downloader.downloadedBytes+fileLen))/length*100);
				downloader.sendMessage("currentPercent", tmp);

				curValue = "" + (downloader.downloadedBytes+fileLen) + "-"+ tmp;
				downloader.sendMessage("currentValue", curValue);
			}

			fos.flush();

			// The result is "0" only when the bytes on disk add up exactly to the reported length,
			// and "1" otherwise. Any exception also ends with "1".
			if(maxLen == (fileLen+downloader.downloadedBytes)){
				downloader.sendMessage("DownloadResult", "0");
			}else{
				downloader.sendMessage("DownloadResult", "1");
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("dbg", e.toString());
			downloader.sendMessage("DownloadResult", "1");
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null)
				conn.disconnect();
		}
	}

}
