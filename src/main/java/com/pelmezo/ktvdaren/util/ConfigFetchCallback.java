/*
 * Handles the system config response. A failure is only logged. A success first pushes the basic
 * section into LiveSession and saves the basic, city and singer sections to SharedPrefsConfig,
 * then acts on a ClientConfig built from the response. That second stage posts message 9 to
 * BroadCastServer. It then either signals LocationProcessor with message 2 or downloads the region
 * file when the stored creation time differs. Finally it forwards the config to the resident
 * service binder if one is bound.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.location.LocationProcessor;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.model.SystemConfigEntityV2;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

final class ConfigFetchCallback extends ApiRequest2<SystemConfigEntityV2> {
	/**
	 * Must be an Activity, because the success path casts it to reach the application's resident
	 * service.
	 */
	final Context context;

	ConfigFetchCallback(RequestSpec request, Context context) {
		super(request);
		this.context = context;
	}

	@Override
	public void handleError(VolleyError error, boolean refresh) {
		Logger2.error("NetConfigPlatfromHelperLOG", "onError()");
		return;
	}

	@Override
	public void handleSuccess(SystemConfigEntityV2 networkConfig) {
		NetConfigHelper.applyBasicConfig(networkConfig);
		SharedPrefsConfig prefsConfig = new SharedPrefsConfig(context);
		SessionState appState = prefsConfig.loadAppState();
		// The stored stream config's name is later compared with the server's city file creation
		// time.
		ListState state = appState.getStreamConfig();

		// A missing basic section shows a toast, but the city, singer and client config steps
		// still run.
		if (networkConfig.getBasic() == null) {
			ToastUtils.showShort(context, "基本系统配置数据缺失，请重新进入");
		} else {
			prefsConfig.saveBasicConfig(networkConfig.getBasic());
		}

		if (networkConfig.getCity() != null) {
			prefsConfig.saveCityConfig(networkConfig.getCity());
		}

		if (networkConfig.getSinger() != null) {
			prefsConfig.saveSingerConfig(networkConfig.getSinger());
		}

		// Any exception from here on, including a failed Activity cast, is printed and leaves the
		// already saved sections in place.
		try {
			ClientConfig netConfig = new ClientConfig(networkConfig);
			if (netConfig != null) {
				Logger2.debug("NetConfigPlatfromHelperLOG", "configPlatfromEntity IsShowKtv = " + netConfig.getKtvIsShow() + "   NoShowMarkets = " + netConfig.getNoShowMarkets()
						+ "  Zhoupaihang = " + netConfig.getZhouMusicRanking() + " Time" + netConfig.getCityFileCreateTime()
						);
			}

			if (netConfig != null) {
				Logger2.debug("NetConfigPlatfromHelperLOG", "写入网络配置信息成功");
				BroadCastServer.handler.sendEmptyMessage(9);
				String createTime = state.getName();
				// Equal, non-blank times mean the local region file is current, so
				// LocationProcessor is signalled directly; otherwise the file is downloaded, with
				// SendMessageTask passed to the download.
				if (createTime!=null && !createTime.trim().equals("") && createTime.equals(netConfig.getCityFileCreateTime())) {
					if (createTime!=null && !createTime.trim().equals("") && createTime.equals(netConfig.getCityFileCreateTime())) {
						LocationProcessor.getInstance().handler.sendEmptyMessage(2);
					}
				} else {
					Logger2.debug("NetConfigPlatfromHelperLOG", "地区文件更新时间不一致，重新更新");
					NetConfigHelper.downloadRegionFile(context, netConfig);
				}

				KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) (((Activity) context).getApplication())).getResidentService();
				if (binder != null) {
					Logger2.debug("NetConfigPlatfromHelperLOG", "binder 不为 null");
					binder.updateSingerInfo(netConfig, state);
				} else {
					Logger2.debug("NetConfigPlatfromHelperLOG", "binder 为 null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
