/*
 * Deletes an uploaded recording on the server in the background. The constructor captures the user
 * id and builds the file name from the entity's local key plus ".mp3". startTask launches the
 * task, and doInBackground sends one HTTP POST that names both.
 */
package com.pelmezo.ktvdaren.recording;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.DefaultHttpClientFactory2;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class DeleteFileTask extends AsyncTask<Void, Integer, Boolean> {
	private int userId;
	private String fileName;
	public DeleteFileTask(ZuopinEntity z) {
		userId = z.getUserID();
		fileName = z.getLocalKey()+".mp3";
	}
	
	protected Boolean deleteRemoteFile(Void... params){
		Boolean result = true;
		try {
			HttpClient httpclient = new DefaultHttpClientFactory2().createHttpClient();
			// The file name is URL-encoded as UTF-8; the user id goes in as a plain decimal.
			HttpPost httppost = new HttpPost(String.format("http://upload.songapp.example/DelFile.aspx?uname=%d&fileName=%s", userId, URLEncoder.encode(fileName, "UTF-8")));
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			// Only a non-200 status turns the result false; caught exceptions are printed and
			// leave it true.
			if(statusLine.getStatusCode() != 200){
				result = false;
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return deleteRemoteFile(params);
	}
	
	@SuppressLint("NewApi")
	public void startTask(Void... params) {
		try {
			// From Honeycomb on, the thread-pool executor lets this run beside other AsyncTasks
			// instead of queueing behind them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			} else {
				this.execute(new Void[]{});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
