/*
 * ApiTask that uploads a local file to an UpYun bucket and computes the signature locally from a
 * DES-encrypted key. The constructor sets only the local file and the progress listener. setParams
 * must supply the bucket, remote path and encrypted key before execute, because execute uses
 * remotePath straight away. getUploadInfo is a separate call: it fetches the bucket and path for a
 * file id from the app's API and parses the XML reply.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdarenlib.network.RequestSpec;

import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.UploadPathXmlHandler;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.DesCipher;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * 使用 "直接上传"方式 向指定 bucket 增加备份文件
 *
 */
public class UpyunPostFileRequest extends ApiTask {

	private String bucket;
	private String localFilePath;
	private String remotePath;
	private String encryptedKey;
	/**
	 * Expiry in seconds: the current time in seconds plus 50000. setParams recomputes it, so it is
	 * measured from when the parameters are set.
	 */
	private long expiresAt = System.currentTimeMillis() / 1000 + 50 * 1000;
	private com.upyun.api.utils.ProgressListener uploadConfig = null;
	
	/**
	 * 
	 * @param priority 优先级
	 * @param localFile 本地文件路径
	 * @param uploadConfig 传递给 UpYun library 的参数
	 * @throws IllegalArgumentException
	 */
	public UpyunPostFileRequest(int priority, String localFile,
			com.upyun.api.utils.ProgressListener uploadConfig) throws IllegalArgumentException {
		super(priority, 2);
		this.localFilePath = null == localFile ? null : localFile.trim();
		this.uploadConfig = uploadConfig;
	}

	protected String buildUploadKey(String fileName, String encryptedKey) {
		String uploadKey = null;
		// Null or blank inputs give null, and execute turns that into -3.
		if (fileName != null && !fileName.trim().equals("") && encryptedKey != null && !encryptedKey.trim().equals("")) {
			//获取密钥的的MD5 在取MD5的前八个大写字符
			String decryptKey = TDSecurityUtils.getKeyForUpyunKey();
			// The DES key is the first eight characters of the upper-case MD5 hex of the app key.
			// The length guard keeps a shorter digest whole.
			String decryptKeyMd5 = Md5Utils.md5Hex(decryptKey, "UTF-8").toUpperCase();
			if (decryptKeyMd5 != null) {				
				String key = decryptKeyMd5.substring(0, decryptKeyMd5.length() < 8 ? decryptKeyMd5.length() : 8);
				
				//解密密钥
				try {
					byte[] data = DesCipher.decryptHex(key, encryptedKey);
					uploadKey = new String(data);
				} catch(Exception e) {
					e.printStackTrace();
					return null;
				}
				
				//重新对上传密钥进行一次MD5运算，拼接中的“&”为常量
				if (uploadKey != null && !uploadKey.trim().equals("")) {
					// The final signature is the MD5 hex of the policy, "&" and the decrypted key.
					uploadKey = Md5Utils.md5Hex(fileName + "&" + uploadKey, "UTF-8");
				} else {
					uploadKey = null;
				}
			}
		}
		return uploadKey;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelmezo.ktvdarenlib.network.ApiTask#execute(org.apache.http.client.HttpClient, java.util.HashMap, java.lang.Object[])
	 */
	@Override
	public int execute(HttpClient client, HashMap<String, Object> cache,
			Object... args) throws Exception {
		int code = 0;
		// Adds the leading separator to the field itself, e.g. "songs/a.mp3" becomes
		// "/songs/a.mp3".
		if (!remotePath.startsWith(File.separator)) {
			remotePath = File.separator + remotePath;
		}
		
		//检查本地文件是否存在
		File localFile = new File(localFilePath);
		if (!localFile.exists()) {
			// Return codes are -4 for a missing file, -3 for no signature, and 2 once the uploader
			// returns. UpYun errors are not caught here, so they reach the caller as exceptions.
			return -4;
		}
		//upyun参数
		String fileName = com.upyun.api.utils.UpYunUtils.makePolicy(this.remotePath, this.expiresAt, this.bucket);
		String upyunKey = buildUploadKey(fileName, this.encryptedKey);
		if (upyunKey == null || "".equals(upyunKey)) {
			return -3;
		}

		this.setClient(client);
		
		String response = com.upyun.api.Uploader.upload(client,
				fileName, upyunKey,
				bucket, localFilePath,
				uploadConfig);

		// Response from server
		if (null != response) {
			Log.d("UpyunPostFileRequest", response);
		}
		code = 2;
		
		return code;
	}

	/**
	 * 设置请求变量
	 * @param bucketName
	 * @param remotePath
	 * @param encryptedKey
	 */
	public void setParams(String bucketName, String remotePath, String encryptedKey) {
		this.bucket = null == bucketName ? null : bucketName.trim();
		// The expiry is refreshed here instead of relying on the value set at construction.
		this.expiresAt = System.currentTimeMillis() / 1000 + 50 * 1000;
		this.remotePath = null == remotePath ? null : remotePath.trim();
		this.encryptedKey = null == encryptedKey ? null : encryptedKey.trim();
	}
	
	public AddressInfo getUploadInfo(int fileId, int uploadType) throws Exception {
		AddressInfo upInfo = null;
		RequestSpec url = ApiRequests.getUploadFileToUpyun(fileId, uploadType);
		byte[] buff = null;
		// A null reply, or a parse that finds no path, returns null. The province and street
		// fields of AddressInfo carry the bucket and the upload path, as the log line below shows.
		String data = HttpHelper.requestText(url);
		if(data != null){
			buff = data.getBytes();
		}
		if(buff != null){
			UploadPathXmlHandler handler = (UploadPathXmlHandler) new XmlParser<>().parse(new UploadPathXmlHandler(), buff);
			upInfo = handler.getUploadPath();
			if(upInfo != null){
				Log.d("SingleNetworkRequestLOG", "Bucket = " + upInfo.getProvince() + "  UploadPath = " + upInfo.getStreet());
			}
		}
		return upInfo;
	}
	
}
