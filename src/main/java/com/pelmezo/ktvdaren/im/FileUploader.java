/*
 * Uploads a chat attachment and returns its public URL, or null on any failure. upload runs an
 * UploadTask on the shared cached pool and blocks the calling thread until the task finishes. The
 * task asks the server for an upload address and normalises its path. It then posts the file
 * through DecryptingUpyunPostFileOperation and joins the base URL with the file path. While bytes
 * move, UploadProgressListener records the percent per message id and broadcasts it in steps of at
 * least ten.
 */
package com.pelmezo.ktvdaren.im;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.util.DecryptingUpyunPostFileOperation;
import com.pelmezo.ktvdarenlib.XMLHandler.UploadPathXmlHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.model.message.MediaMessage;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Uploads IM files to the upyun server and broadcasts the upload progress.
 *
 */
public class FileUploader implements MediaMessage.Uploader{
	
	/**
	 * Maps message id to the last broadcast percent; entries stay until removeProgress is called.
	 */
	private static final SparseIntArray progressCache = new SparseIntArray();
	public static final ExecutorService executor = Executors.newCachedThreadPool();
	public static final String ACTION_UPLOAD_PROGRESS = FileUploader.class.getName() + ".uploadProgress";
	private com.upyun.api.utils.ProgressListener uploader;

	public static synchronized void removeProgress(int msgId){
		progressCache.delete(msgId);
	}
	
	public FileUploader(int msgId, String targetId, Context context){
		uploader = new UploadProgressListener(msgId, targetId, context);
	}

	@Override
	public String upload(File file) {
		String res = null;
		// A null, missing or directory file returns null without starting a task.
		if(file != null && file.exists() && !file.isDirectory()){
			UploadTask task = new UploadTask(file);
			FutureTask< String > future = new FutureTask< String >(task);
			executor.submit(future);
			try {
				// Interruption or an exception inside the task is printed and yields null.
				res = future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		return res;
	};
	
	class UploadProgressListener extends com.upyun.api.utils.ProgressListener implements Serializable {
		private int msgId = 0;
        private String targetId;
		private Context context;
        private int  lastPercent;

        public UploadProgressListener(int msgId, String targetId, Context context){
        	this.msgId = msgId;
            this.targetId = targetId;
            this.context =context;
        }


		@Override
		public void transferred(long count, long totalCount, long curCount) {
			// count is the divisor: 3,500 of 10,000 gives 35. A count of 0 makes the long division
			// throw ArithmeticException.
			int percent = (int)((curCount * 100) / count);
			// Starting from 0, percents 8 and 9 are skipped and 12 is sent and becomes the new
			// base, so the next send needs 22 or 100.
			if((percent - this.lastPercent) >= 10 || percent == 100){
				this.lastPercent = percent;
				progressCache.put(this.msgId, percent);
				Intent intent = new Intent();
				intent.setAction(ACTION_UPLOAD_PROGRESS);
				intent.putExtra("targetId", targetId);
				intent.putExtra("msgId", msgId);
				intent.putExtra("progress", percent);
				context.sendBroadcast(intent); 
			}
		}
    }
	
	/***
	 * Uploads the file and returns its URL on the server
	 *
	 */
	class UploadTask implements Callable< String >{
		private File file;
		@Override
		public String call() throws Exception {
			return uploadFile();
		}
		public UploadTask(File file){
			this.file = file;
		}
		public String uploadFile() throws Exception{
			String realfilePath = null; //URL of the uploaded file
			final String fileName = file.getName();//file name.
			// A null response throws inside the following try and so also ends in null.
			String jsonPathStr = HttpHelper.requestText(ApiRequests.getUploadFileToUpyun(AccountManager.getInstance().getCurrentUid(KtvDarenApplication.application), 6));
			String policy;
			String path;
			String bucketname;
			String baseUrl;
			try {
				AddressInfo addressInfo = ((UploadPathXmlHandler)(new XmlParser<>().parse(new UploadPathXmlHandler(), jsonPathStr.getBytes()))).getUploadPath();
				if(addressInfo == null) return null;
				policy = addressInfo.getPolicy() ;
				path = addressInfo.getPath();
				bucketname = addressInfo.getBucketName();
				baseUrl = addressInfo.getUrl();
				// All four address parts are needed, both to build the upload and to form the
				// final URL.
				if(policy == null || path == null || bucketname == null || baseUrl == null) return null;
                
                 
                /**
                *  the upload path must use "/" separators, like "/dev/temp/uppload/"
                *
                */
                if(path.contains("\\\\")){
						// The literal "\\\\" is two backslashes. Each pair becomes one slash
						// before single backslashes are replaced, so a pair yields one separator,
						// not two.
						path=path.replace("\\\\","/");
				}
			    if(path.contains("\\")){
                        path=path.replace("\\", "/");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			StringBuilder realPath = new StringBuilder();
			// Path im/voice with file a.amr gives /im/voice/a.amr; slashes already present are not
			// doubled.
			if(!path.startsWith("/")) realPath.append("/");
			realPath.append(path);
			if(!path.endsWith("/")) realPath.append("/");
			realPath.append(fileName);
			int code = new DecryptingUpyunPostFileOperation(policy,
					file.getPath(), realPath.toString(), 2, uploader,
					bucketname).upload();
			// Only result code 0 produces a URL; any other code returns null.
			if(code == 0) {
				StringBuilder url = new StringBuilder();
				// Since realPath starts with a slash, a trailing slash on baseUrl is cut so that
				// exactly one slash joins them.
				if(baseUrl.endsWith("/")){
					url.append(baseUrl, 0, baseUrl.length() - 1);  //Truncate the baseurl'sclosing '/'.
				} else {
					url.append(baseUrl, 0, baseUrl.length());
				}
				url.append(realPath.toString());
				realfilePath = url.toString();
			}
			return realfilePath;
		}
	} 
}
