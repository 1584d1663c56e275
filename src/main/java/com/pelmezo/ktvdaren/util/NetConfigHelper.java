/*
 * Helpers that read channel metadata from the manifest and apply server config. fetchNetConfig
 * sends the system config request, and its ConfigFetchCallback calls applyBasicConfig and
 * downloadRegionFile. applyChannelConfig and isMarketHidden combine the MARKET_CHANNEL metadata
 * value with stored state.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelmezo.ktvdaren.activities.live.LiveSession;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.database.LocationListHelper;
import com.pelmezo.ktvdarenlib.model.BasicSystemConfigEntity;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.Filter2;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.model.SystemConfigEntityV2;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

public class NetConfigHelper {
	@SuppressWarnings("deprecation")
	public static int readMetaDataInt(Context context, String key) {
		int name;

		name = -1;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (info != null) {
				name = info.metaData.getInt(key);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return name;
	}

	public static void applyChannelConfig(Context context, SharedPrefsConfig config, SessionState state) {
		ListState listState = state.getStreamConfig();
		int key = 0;
		int channel = readMetaDataInt(context, "MARKET_CHANNEL");
		Logger2.debug("NetConfigPlatfromHelperLOG", "channel = "  + channel);

		// Only channels 23, 24 and 27 take their key from the FBD_SIDEBAR_KTV metadata; every
		// other channel, including the -1 failure value, gets 0 before the state is saved.
		if (channel == 23 || channel == 24 || channel == 27) {
			key = Integer.parseInt(readMetaDataInt(context, "FBD_SIDEBAR_KTV") + "");
		} else {
			key = 0;
		}
		listState.setKey(key);
		config.saveLocalConfig(listState);
		Logger2.debug("NetConfigPlatfromHelperLOG", "写入本地配置信息成功");
	}


	/**
	 * Copies basic config fields onto a Filter2 and hands it to LiveSession.setSdk: downlink goes
	 * to title, uplink to name, isyanzheng to enabled and roomuseway to count, and rtmproomids is
	 * split into the blocked-word list. A null basic section leaves LiveSession untouched.
	 */
	static void applyBasicConfig(SystemConfigEntityV2 systemEntity) {
		BasicSystemConfigEntity basic = systemEntity.getBasic();
		Filter2 filter = new Filter2();
		if (basic != null) {
			String downlink = basic.getDownlink();
			String uplink = basic.getUplink();
			boolean isyanzheng = basic.isIsyanzheng();
			int roomuseway = basic.getRoomuseway();
			String rtmproomids = basic.getRtmproomids();

			filter.setTitle(downlink);
			filter.setName(uplink);
			filter.setEnabled(isyanzheng);
			filter.setCount(roomuseway);
			if (rtmproomids != null) {
				filter.setBlockedWords(Filter2.splitToList(rtmproomids));
			}
			LiveSession.setSdk(filter);
		}
		return;
	}

	public static void fetchNetConfig(Context context) {
		ApiRequest2<SystemConfigEntityV2> request = new ConfigFetchCallback(ApiRequests.getSystemConfig(), context);
		// Returns at once; the response arrives later in ConfigFetchCallback.
		request.dispatch(null);
	}

	public static boolean isMarketHidden(Context context) {
		SharedPrefsConfig prefsConfig = new SharedPrefsConfig(context);
		// Also replaces the shared LocationHolder.appState with the freshly loaded state.
		LocationHolder.appState = prefsConfig.loadAppState();
		ClientConfig networkConfig = LocationHolder.appState.getNetworkConfig();
		int channel = readMetaDataInt(context, "MARKET_CHANNEL");
		String noShowMarkets = networkConfig.getNoShowMarkets();
		Logger2.debug("NetConfigPlatfromHelperLOG", "netConfigPlatfromEntity NoShowMarkets = " + noShowMarkets + "   channel = " + channel);
		// The channel must appear wrapped in commas. With channel 23, ",23,27," contains ",23,"
		// and returns true, but "23,27" has no leading comma and returns false.
		if (noShowMarkets != null && noShowMarkets.contains("," + channel + ",")) {
			return true;
		}
		return false;
	}
	
	static void downloadRegionFile(Context context, ClientConfig networkConfig) {
		// A null config, or a null or empty city file path, only logs; otherwise the file is
		// downloaded with SendMessageTask passed along.
		if (networkConfig!=null && networkConfig.getCityFilePath()!=null && !networkConfig.getCityFilePath().equals("")) {
			Logger2.debug("NetConfigPlatfromHelperLOG", "开始更新  url = " + networkConfig.getCityFilePath());
			LocationListHelper.downloadLocationFile(context, networkConfig.getCityFilePath(), new SendMessageTask());
		} else {
			Logger2.debug("NetConfigPlatfromHelperLOG", "网络配置项为null");
		}
	}

}
