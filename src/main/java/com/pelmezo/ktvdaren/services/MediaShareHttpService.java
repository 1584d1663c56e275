/*
 * Hosts a MediaHttpServer on port 8080 that shares the root directory "/", controlled by
 * start_http and stop_http action intents. The server object is built once in onCreate and started
 * on demand. It is stopped either by stop_http, which also stops the service, or by onDestroy.
 * Binding is rejected.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelmezo.ktvdarenlib.download.MediaHttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaShareHttpService extends Service {
	
	private MediaHttpServer server;
	
	private void ensureServer() {
		// The server is created only once, so repeated calls keep the same port and shared list.
		if(server == null) {
			List<File> sharedFiles = new ArrayList<File>();
			sharedFiles.add(new File("/"));
			server = new MediaHttpServer(null, 8080, sharedFiles, false);
		}
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		ensureServer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts the service, changes nothing.
		if(intent == null) return super.onStartCommand(intent, flags, startId);
		String action = intent.getAction();
		if("com.pelmezo.ktvdaren.action.start_http".equals(action)) {
			if(!server.isRunning()) {
				Log.d("MediaHttpService", "启动多媒体HTTP服务器");
				try {
					// An IOException from start is only printed; the service keeps running with
					// the server stopped, and a later start_http can retry.
					server.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("MediaHttpService", "多媒体HTTP服务器正在运行");
			}
		} else if("com.pelmezo.ktvdaren.action.stop_http".equals(action)) {
			if(server != null && server.isRunning()) {				
				server.stop();
				this.stopSelf();
			}
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(server != null && server.isRunning()) {
			server.stop();
			Log.d("MediaHttpService", "关闭多媒体HTTP服务器");
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
