/*
 * Uploads one local file as the raw body of an HTTP POST and returns the response body as bytes.
 * Subclasses supply the target URL for a bucket id and the file's Uri, and only the Uri's path is
 * used to open the file. Each call creates its own client, and its connection manager is shut down
 * on both success and failure, so nothing is shared between calls. Any exception gives null, and a
 * response with no entity also gives null.
 */
package com.pelmezo.ktvdaren.util;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public abstract class BasicPostFileUploader {

	public abstract String getUploadUrl(int bucketId);
	//该接口请用Uri形式URL，否则需自己进行转化
	public abstract Uri getFileUri();

	private String logTag = "BasicPostFileLOG";
	
	public byte[] postFile(int bucketId) {
		byte[] buff = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// API levels above 8 send HTTP/1.1, and level 8 and below send HTTP/1.0.
			if (Build.VERSION.SDK_INT > 8) {
				// 设置http版本
				httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			} else {
				httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,  HttpVersion.HTTP_1_0);
			}
			
            HttpPost httpPost = new HttpPost(getUploadUrl(bucketId));
            
            Log.d(logTag, "上传图片 URI = " + getFileUri().getPath());
            
            File file = new File(getFileUri().getPath());
            FileEntity reqEntity = new FileEntity(file, "binary/octet-stream");
            
            httpPost.setEntity(reqEntity);
            reqEntity.setContentType("binary/octet-stream");
            System.out.println("executing request " + httpPost.getRequestLine());
            //请求提交
            HttpResponse response = httpclient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				// The body is read as text and then turned back into bytes with the default
				// charset before it is returned.
				buff = EntityUtils.toString(resEntity).getBytes();
				System.out.println("返回的结构:" + new String(buff));
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			if (httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
		return buff;
	}
	

}
