/*
 * Restarts the resident background service when the device finishes booting, or when the network
 * connects on a type that differs from the last one seen. In both cases it does so only if
 * ServiceUtils reports that the service is not running.
 */
package com.pelmezo.ktvdaren.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.services.ServiceUtils;

public class SystemBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The last network type seen, kept static because a new receiver object may serve each
	 * broadcast; -1 means none.
	 */
	private static int lastNetworkType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			System.out.println("程序自启动");
			boolean running = ServiceUtils.isServiceRunning(context, KtvdarenResidentServer.class.getName());
			if (running == false) {
				Log.d("MyBootReceiverLOG", "移动练歌房后台驻留服务没启动，重新启动");
				Intent service = new Intent(context, KtvdarenResidentServer.class);
				context.startService(service);
			}
		} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			if (info == null) {
				Log.d("MyBootReceiverLOG", "您的网络连接已中断");
				// Resetting to -1 lets a reconnection on the same type as before count as a
				// change.
				lastNetworkType = -1;
			} else {
				int type = info.getType();
				// Repeated broadcasts for the same type are ignored, so two Wi-Fi events in a row
				// trigger at most one check.
				if (type != lastNetworkType) {
					if (info.isConnected()) {
						Log.d("MyBootReceiverLOG", "网络连接 type:" + info.getTypeName() + " status:" + info.getDetailedState() + " SubtypeName:"
								+ info.getSubtypeName() + " " + " Connected:" + info.isConnected());						
						System.out.println("网络连接变化");
						boolean running = ServiceUtils.isServiceRunning(context, KtvdarenResidentServer.class.getName());
						if (running == false) {
							Log.d("MyBootReceiverLOG", "移动练歌房后台驻留服务没启动，重新启动");
							Intent service = new Intent(context, KtvdarenResidentServer.class);
							context.startService(service);
						}
					}
					// Stored even when the network is not connected, so a later connected event on
					// that same type is skipped.
					lastNetworkType = type;
				}
			}
		}
	}
}
