/*
 * Classifies the device's active connection as Wi-Fi, slower mobile, faster mobile or none, using
 * the platform connectivity and telephony services.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeUtils {
	
	/**
	 * 获取程序当前所连接的网络类型，返回值说明如下：
	 * <ul><li>-1：没有可用接入点(无网或者无可用移动网络)</li></ul>
	 * <ul><li>0：当前使用WIFI</li></ul>
	 * <ul><li>1：当前使用2G(GPRS、EDGE、CDMA、1xRTT或IDEN)</li></ul>
	 * <ul><li>2：当前使用3G及以上(UMTS、EVDO、HSDPA、HSUPA、HSPA、HSPA+、EHRPD、LTE)</li></ul>
	 * 
	 * @param aContext 所连接情况所影响的Context
	 * @return 当前网络连接的类型
	 */
	public static int getNetworkType(Context aContext) {
		int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// -1 results when there is no active network, the background data setting is off, the type
		// is neither Wi-Fi nor mobile, the mobile network is roaming, the subtype is not listed,
		// or the network is not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		/* 判断是否开启可用移动网络 */
		if (info != null && cm.getBackgroundDataSetting()) {
			int nType = info.getType();
			int nSubType = info.getSubtype();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				/* 连接到WiFi */
				return info.isConnected() ? 0 : -1;
			} else if (nType == ConnectivityManager.TYPE_MOBILE
					&& !tm.isNetworkRoaming()) {
				// The 2G subtypes return at once, while the faster group only sets netType and
				// breaks out, so both reach the caller the same way. For example, a connected LTE
				// network yields 2 and a connected EDGE network yields 1.
				switch (nSubType) {
					case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA: Either IS95A or IS95B
					case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE
					case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
					case TelephonyManager.NETWORK_TYPE_IDEN: // IDEN
					case TelephonyManager.NETWORK_TYPE_1xRTT: // CDMA2000 1xRTT
						return info.isConnected() ? 1 : -1;
					case TelephonyManager.NETWORK_TYPE_EHRPD: // EHRPD
					case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO revision 0
					case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO revision A
					case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO revision B
					case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
					case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
					case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
					case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
					case TelephonyManager.NETWORK_TYPE_LTE: // LTE
					case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS
						netType = info.isConnected() ? 2 : -1;
						break;
				}
			}
		}
		return netType;
	}
	
	
	
}
