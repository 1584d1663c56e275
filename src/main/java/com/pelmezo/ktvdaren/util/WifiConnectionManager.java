/*
 * Wraps WifiManager to join a network by SSID and password. connect reuses the highest-priority
 * saved configuration with the same SSID, replacing its password when one is given. Otherwise it
 * builds a new configuration with createConfiguration and registers it with addAndEnable. The
 * saved-network list is cached in wcList and is only reloaded by refreshConfiguredNetworks or
 * while it is still null. getSSID reports the connection captured when the object was built, not
 * the current one.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.List;

public class WifiConnectionManager {

	public String tag = "WifiControl";

	private List<ScanResult> scanResults = null;
	private List<WifiConfiguration> wcList = null;
	public WifiManager wifiManager;
	private WifiManager.WifiLock wl = null;
	WifiConfiguration currentConfiguration;
	private WifiInfo wifiInfor;

	public WifiConnectionManager(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfor = wifiManager.getConnectionInfo();
	}

	public void refreshConfiguredNetworks() {
		wcList = wifiManager.getConfiguredNetworks();
	}

	/**
	 * @Title: connect
	 * @Description:连接WiFi热点
	 * @param WifiName
	 *            热点名字
	 * @param pwd
	 *            密码
	 */
	public boolean connect(String WifiName, String pwd) {
		boolean connectResult = false;
		// 首先从已经配置过的列表中查找是否有同名的配置信息，如果有则直接使用该配置
		if (null == wcList) {
			wcList = wifiManager.getConfiguredNetworks();
		}
		// If the saved list cannot be read (null), nothing is tried and false is returned.
		if (null != wcList) {
			WifiConfiguration existsConfig = null;
			for (int i = 0; i < wcList.size(); i++) {
				WifiConfiguration nowConfig = wcList.get(i);
				// Saved SSIDs are stored inside double quotes, so the name is quoted before
				// comparing. Among duplicates the higher priority wins, and on a tie the first one
				// found stays.
				if (nowConfig.SSID.equals("\"" + WifiName + "\"")) {
					if (null == existsConfig) {
						existsConfig = nowConfig;
					} else {
						if (existsConfig.priority < nowConfig.priority) {
							existsConfig = nowConfig;
						}
					}
				}
			}
			if (null != existsConfig) {
				// 密码为null时直接使用已有配置
				if (null == pwd) {
					currentConfiguration = existsConfig;
				} else {
					currentConfiguration = createConfiguration(WifiName, pwd);
					currentConfiguration.networkId = existsConfig.networkId;
					wifiManager.updateNetwork(currentConfiguration);
				}
				// Passing true to enableNetwork also disables the other networks, so this one is
				// the one tried.
				connectResult = wifiManager.enableNetwork(
						currentConfiguration.networkId, true);
			} else {
				// 如果不存在则建立新连接
				Logger2.debug("MyWifiConfigure", "not exist");
				currentConfiguration = createConfiguration(WifiName, pwd);
				connectResult = addAndEnable(currentConfiguration);
			}
		}
		return connectResult;
	}

	/**
	 * @Title: getSSID
	 * @Description:获取当前连接的WiFi热点名称
	 * @return
	 */
	public String getSSID() {
		if (wifiInfor == null) {
			// Returns the literal string "NULL" instead of null when there is no info or no SSID.
			// Otherwise the surrounding quotes are removed, e.g. a quoted "Home" becomes Home.
			return "NULL";
		} else {
			String ssid = wifiInfor.getSSID();
			if (ssid == null) {
				return "NULL";
			} else {
				if (ssid.startsWith("\"")) {
					ssid = ssid.substring(1);
				}
				if (ssid.endsWith("\"")) {
					ssid = ssid.substring(0, ssid.length() - 1);
				}
				return ssid;
			}
		}
	}

	/**
	 * @Title: addAndEnable
	 * @Description:新建WiFi热点连接
	 * @param wifiConfig
	 * @return
	 */
	public boolean addAndEnable(WifiConfiguration wifiConfig) {
		int wcgID = wifiManager.addNetwork(wifiConfig);
		// A result of -1 from addNetwork means the system rejected the configuration. Success
		// needs both the save and the enable to succeed.
		if (wcgID == -1) {
			return false;
		} else {
			if (wifiManager.saveConfiguration()
					&& wifiManager.enableNetwork(wcgID, true)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public WifiConfiguration createConfiguration(String SSID, String Password) {
		// 配置wifi
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";
		// A non-empty password gives a WPA-PSK setup with TKIP and CCMP. An empty password gives
		// an open network with key management NONE. A null password leaves only the quoted SSID,
		// with all the sets cleared.
		if (Password != null && !Password.equals("")) {
			// WIFICIPHER_WPA
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.status = WifiConfiguration.Status.ENABLED;
		} else if (Password != null && Password.equals("")) {
			// WIFICIPHER_NOPASS
			config.wepKeys[0] = "";
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		return config;
	}

}
