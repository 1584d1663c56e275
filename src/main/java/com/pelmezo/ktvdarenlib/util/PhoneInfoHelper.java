/*
 * Builds a device identity string from the model, OS release, Wi-Fi MAC address, IMEI and Android
 * ID. The string is cached in the private "PhoneInfo" preferences, so later calls return the
 * stored value without querying the device. getPhoneInfo is the Wi-Fi-allowed form of
 * getPhoneInfoWithWifi.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class PhoneInfoHelper {

	public static String getPhoneInfo(Context context) {

		return getPhoneInfoWithWifi(context, true);
	}

	public static String getPhoneInfoWithWifi(Context context, boolean wifi) {
		
		String phoneInfo = null;
		
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;
		
		SharedPreferences sPrefs = context.getSharedPreferences("PhoneInfo", 0);
		SharedPreferences.Editor editor;
		
		// Once a string is stored, it is returned whatever the value of wifi.
		phoneInfo = sPrefs.getString("newphoneinfo", "");
		if (phoneInfo!=null && !phoneInfo.equals(""))
			return phoneInfo;

		editor = sPrefs.edit();
		
		String mac = null;
		String imei = null;
		String phoneId = null;

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Without a WifiManager, null is returned and nothing is cached.
		if (wm == null) {
			return null;
		}
		mac = wm.getConnectionInfo().getMacAddress();
		imei = getImei(context);
		phoneId = getAndroidId(context);

		if (mac != null) {
			phoneInfo = "Android_Name_" + model + "_Version_" + version
					+ "_Mac_" + mac + "_IMEI_" + imei + "_PhoneId_" + phoneId;

			editor.putString("newphoneinfo", phoneInfo);
			editor.commit();
			
			return phoneInfo;
		}

		// Wi-Fi is switched on only when it was off and wifi is true. The MAC is then polled every
		// 300 ms for up to 30 seconds, blocking the caller, and an interrupt does not end the wait
		// early. Afterwards Wi-Fi is switched off again, and a MAC that is still missing is
		// written as "null" in the cached string.
		if (mac == null && !wm.isWifiEnabled() && wifi == true) {

			wm.setWifiEnabled(true);
			long usingtime = System.currentTimeMillis();
			while (mac == null) {

				mac = wm.getConnectionInfo().getMacAddress();
				if (mac != null) {
					break;
				}
				try {
					if (System.currentTimeMillis() - usingtime < 30 * 1000) {
						Thread.sleep(300);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			wm.setWifiEnabled(false);

			phoneInfo = "Android_Name_" + model + "_Version_" + version
					+ "_Mac_" + mac + "_IMEI_" + imei + "_PhoneId_" + phoneId;

			editor.putString("newphoneinfo", phoneInfo);
			editor.commit();
			
			return phoneInfo;
		}

		if (wifi == false) {
			phoneInfo = "Android_Name_" + model + "_Version_" + version
					+ "_Mac_" + mac + "_IMEI_" + imei + "_PhoneId_" + phoneId;

			editor.putString("newphoneinfo", phoneInfo);
			editor.commit();
			
			return phoneInfo;
		}
		// When Wi-Fi is already on, no MAC is available and wifi is true, no branch above applies.
		// The empty string read from preferences is returned without being cached, so the next
		// call tries again.
		return phoneInfo;
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				// Any exception yields null, which then appears as "null" in the identity string.
				String tmDevice = tm.getDeviceId();
				return tmDevice;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		return androidId;
	}
}
