/*
 * Downloads a URL into a file, either on a background thread with progress callbacks on the main
 * thread, or synchronously through static methods. On the asynchronous path, start runs
 * DownloadWorker on a new thread, the worker posts keyed messages through sendMessage, and
 * DownloadMessageHandler turns them into listener calls. All three share this instance's
 * package-private fields. download resumes or rewrites a file on the caller's thread.
 */
package com.pelmezo.ktvdarenlib.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载器
 *
 */
public class FileDownloader {
	
	
    //下载地址的url
	String url ="";
	//下载后文件保存的文件名
	String fileName = "";
	//文件保存的完整路径
	File file = null;
	//下载过程中的下载监听器
	DownloadListener listener = null;
	
	//本次已下载的字节数
	int downloadedBytes = 0;


	/**
	 * This handler is bound to the main looper, so listener callbacks always run on the main
	 * thread, whichever thread sends the messages.
	 */
	Handler handler = new DownloadMessageHandler(this, Looper.getMainLooper());
	
	Runnable worker = new DownloadWorker(this);
	
	

	/**
	 * 下载器实例化
	 * 
	 * @param url下载的文件所在的地址
	 * @param file下载好的文件存放的位置
	 */
	public FileDownloader(String url, File file) {
		this.url = url;
		this.file = file;
		this.fileName = null;
	}
	
	
	/**
	 * 下载器实例化
	 * 
	 * @param url下载的文件所在的地址
	 * @param fileName下载好的文件存放的名称（这是一种更为方便的用法）
	 */
	public FileDownloader(String url, String fileName) {
		this.url = url;
		this.fileName = fileName;
		this.file = null;
	}


	/**
	 * 执行下载任务
	 * 
	 * @param listener下载监听器
	 */
	public void start(DownloadListener listener) {
		// The listener must be set before the worker starts, because the handler reads it on every
		// message. Each call starts another thread over the same shared state.
		this.listener = listener;
		Thread t = new Thread(worker);
		t.start();
	}
	
	




	/**
	 * 同步下载文件
	 *
	 * @param canHoldOn 为 true 时断点续传（追加写入已有文件）
	 * @return 1 成功，2 失败，文件已下载完整时为 0
	 */
	public static int download(String url, File file, boolean canHoldOn){
		URL downloadUrl = null;
		try {
			downloadUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return DOWNLOAD_FAILED;
		}

		int fileTotalLen = 0;
		long fileDownloadedLen = 0;
		int downloadedLen = 0;

		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream is = null;

		// With resume enabled, a first request fetches the total length and fails on any status
		// other than 200. Without resume, fileTotalLen stays 0 and no Range header is sent.
		if(canHoldOn) {
			try {
				conn = (HttpURLConnection) downloadUrl.openConnection();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fileTotalLen = conn.getContentLength();
				} else {
					return DOWNLOAD_FAILED;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return DOWNLOAD_FAILED;
			} finally {
				if (conn != null){
					conn.disconnect();
					conn = null;
				}
			}
		}

		if(!file.exists()) {
            File downloadDir = file.getParentFile();
            if(!downloadDir.exists()) {
                boolean createDirResult = downloadDir.mkdirs();
                if(!createDirResult){
                    return DOWNLOAD_FAILED;
                }
            }
		}else if(canHoldOn){
			fileDownloadedLen = file.length();
			if(fileDownloadedLen == fileTotalLen) {
				Log.d("DownloadFile ", "文件已经下载完全");
				// downloadedLen is still 0 at this point, so an already complete file returns 0,
				// which equals neither DOWNLOAD_SUCCEED nor DOWNLOAD_FAILED.
				return downloadedLen;
			}
		}

		Log.d("DownloadFile", "开始下载文件  : length = " + fileTotalLen);
		try {
			conn = (HttpURLConnection) downloadUrl.openConnection();
			if(canHoldOn) {
				conn.addRequestProperty("Range",String.format("bytes=%d-%d", fileDownloadedLen,fileTotalLen));
			}
			is = new BufferedInputStream(conn.getInputStream());
			// Appends only when resuming and the server answered 206. A plain 200, or resume
			// disabled, truncates the file and writes the whole body.
			fos = new FileOutputStream(file, canHoldOn && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
			byte[] buf = new byte[10240];
			int len = 0;


			while((len=is.read(buf))>0){
				downloadedLen+=len;
				fos.write(buf,0,len);
			}

			fos.flush();

			// Success means the stream ended without an IOException; the byte count is not checked
			// against the expected length.
			return DOWNLOAD_SUCCEED;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null){
				conn.disconnect();
			}
			
		}

		return DOWNLOAD_FAILED;
	}

	// 下载失败
	public static final int DOWNLOAD_FAILED = 0x002;

	// 下载成功
	public static final int DOWNLOAD_SUCCEED = 0x001;

	/**
	 * @param sUrl 资源路径
	 * @param file 文件路径及名字
	 * @return code0x001 成功0x002 失败，文件已下载完整时为 0
	 */
	public static int downloadFile(String sUrl, File file) {
		return download(sUrl, file, true);
	}


	
	/**
	 * Callbacks arrive on the main thread in this order: onMaxLength, then onPercent and
	 * onProgress for each chunk, then onResult. When neither a target file nor a name is set, the
	 * worker returns after onMaxLength and onResult never comes.
	 */
	public static interface DownloadListener{

		/**
		 * 文件下载的进度回调
		 * @param readedBytes当前已经下载到的字节数
		 * @param fileDownloadCacheInfo当前下载的百分比
		 */
		public void onProgress(int readedBytes, String fileDownloadCacheInfo);


		/**
		 * 下载结果的回调
		 * @param type结果类型（"0" 完成，"1" 未完成或失败）
		 * @param faultMessage下载文件的路径或文件名
		 */
		public void onResult(String type, String faultMessage);


		/**
		 * 下载的当前百分比
		 * @param currentPercent下载的当前百分比
		 */
		public void onPercent(String currentPercent);


		/**
		 * 文件共计的总字节数
		 * @param MaxLen文件大小
		 */
		public void onMaxLength(String MaxLen);

	}
	
	
	
	
	
	
	
	/**
	 * host环境向handler发送消息的辅助方法
	 * @param key
	 * @param value
	 */
	void sendMessage(String key, String value){
		Message m = new Message();
		Bundle bu = new Bundle();
		bu.putString(key, value);
		m.setData(bu);
		handler.sendMessage(m);
	}

}
