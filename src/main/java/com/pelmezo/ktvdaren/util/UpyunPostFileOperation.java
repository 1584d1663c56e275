/*
 * Uploads a local file to an UpYun bucket through that library's form upload. The constructor
 * trims and checks the bucket, local path and remote path. upload() then checks that the file
 * exists, syncs with the server clock and builds a policy whose expiry is based on server time. It
 * gets a signature for that policy from fetchUploadKey and passes both to the UpYun uploader.
 * fetchUploadKey asks the app's service for the signature, and subclasses can override it. Results
 * are 0 for success, -1 for a missing file, -2 for no signature and -3 for an UpYun error.
 */
package com.pelmezo.ktvdaren.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName: UpyunPostFileOperation
 * @Description:使用 upyun "直接上传"方式 向指定 bucket 增加备份文件
 */
public class UpyunPostFileOperation {

	private String bucket;
	private String localFilePath;
	private String remotePath;
	private long expiresAt;
	private com.upyun.api.utils.ProgressListener uploadConfig = null;
	private int uploadType;

	/**
	 * 
	 * @param bucketName
	 *            upyun bucket name
	 * @param localFile
	 *            本地文件路径
	 * @param remoteFile
	 *            服务器中的文件路径 (example : testdir/testfile.png)
	 * @param uploadType
	 *            上传类型
	 * @param uploadConfig
	 *            传递给 UpYun library 的参数
	 * @throws IllegalArgumentException
	 */
	public UpyunPostFileOperation(String bucketName, String localFile,
			String remoteFile, int uploadType, com.upyun.api.utils.ProgressListener uploadConfig)
			throws IllegalArgumentException {
		// Nulls pass through the trim so the check below rejects them with
		// IllegalArgumentException, the same as blank values.
		this.bucket = null == bucketName ? null : bucketName.trim();
		this.localFilePath = null == localFile ? null : localFile.trim();
		this.remotePath = null == remoteFile ? null : remoteFile.trim();
		this.uploadType = uploadType;
		this.uploadConfig = uploadConfig;

		if (null == bucket || "".equals(bucket) || null == localFilePath
				|| "".equals(localFilePath) || null == remotePath
				|| "".equals(remotePath)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 
	 * @Title: upload
	 * @Description:上传文件
	 * @return 0 表示成功，负数表示失败
	 */
	public int upload() {
		return upload(new DefaultHttpClient());
	}

	/**
	 * 
	 * @Title: upload
	 * @Description:上传文件
	 * @param httpClient
	 * @return 0 表示成功，负数表示失败
	 */
	public int upload(HttpClient httpClient) {
		int retCode = 0;

		// The remote path is made to start with the separator, e.g. "dir/a.png" becomes
		// "/dir/a.png". This changes the field itself, so later uploads keep the prefixed path.
		if (!remotePath.startsWith(File.separator)) {
			remotePath = File.separator + remotePath;
		}

		File localFile = new File(localFilePath);
		if (!localFile.exists()) {
			return -1;
		}

		// 有效时间
		try {
			// The clock is synced with the service only once, so the expiry uses server time
			// rather than the device clock.
			if (!ServerTimeSync.hasSync(ServerUrls.serviceV2Url)) {
				ServerTimeSync.sync(ServerUrls.serviceV2Url);
			}
			// Server milliseconds are turned into seconds and 50 * 1000 = 50000 seconds are added,
			// e.g. 1,700,000,000,000 ms gives 1,700,050,000.
			expiresAt = ServerTimeSync.currentServerTime(ServerUrls.serviceV2Url)
					/ 1000 + 50 * 1000;
			// 生成密匙
			String keyString = com.upyun.api.utils.UpYunUtils.makePolicy(remotePath, expiresAt, bucket);
						
			String upyunKey = this.fetchUploadKey(keyString);
			// A null or empty signature stops the upload with -2 before anything is sent.
			if (upyunKey == null || "".equals(upyunKey)) {
				return -2;
			}

			// The response text is only logged. Reaching the end without an UpYunException gives
			// 0, and any other exception type is passed on to the caller.
			String response = com.upyun.api.Uploader.upload(httpClient, keyString, upyunKey,
					bucket, localFilePath,
					uploadConfig);

			// Response from server
			if (null != response) {
				Logger2.debug("UpyunPostFileOperation", response);
			}

		} catch (com.upyun.api.utils.UpYunException e) {
			e.printStackTrace();
			MobclickAgent.reportError(AppContextHolder.appContext, e);
			AppLog.error("upload", e.toString());
			retCode = -3;
		}

		return retCode;

	}

	/**
	 * 获取上传的凭证等信息
	 */
	protected String fetchUploadKey(String keyString) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			String methodName = "getuploadkey";
			// The policy is URL-encoded because it goes into the query string next to the numeric
			// upload type.
			String params = String.format("filename=%s&type=%d",
					URLEncoder.encode(keyString, "UTF-8"), uploadType);

			String maxUrlString = String.format("%s?op=%s&%s",
					ServerUrls.serviceV2Url + "UserMusicService.aspx",
					methodName, params);

			URL maxUrl = new URL(maxUrlString);
			connection = (HttpURLConnection) maxUrl.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				int totalRead = 0;
				// Reads at most 128 bytes. The loop stops at end of stream or when the buffer is
				// full, so a longer reply is cut off at 128 bytes.
				byte[] buf = new byte[128];
				while (true) {
					int read = in.read(buf, totalRead, buf.length - totalRead);
					if (read <= 0) {
						break;
					}
					totalRead += read;
					if (totalRead >= buf.length) {
						break;
					}
				}

				String res = new String(buf, 0, totalRead);
				int contentStartPos = res.indexOf("<key>");

				// Returns the text between <key> and the next </key>. A missing <key> tag, nothing
				// after it, no closing tag or a non-200 status all give null.
				if (contentStartPos >= 0
						&& "<key>".length() + contentStartPos < res.length()) {
					contentStartPos += "<key>".length();
					int length = res.indexOf("</key>", contentStartPos);
					if (length < 0) {
						return null;
					}

					return res.substring(contentStartPos, length);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream and the connection are released on every path, including the early
			// returns above.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

}
