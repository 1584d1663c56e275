/*
 * Handles the downloaded area file. onParse turns the response bytes into a list of AreaInfo,
 * stores it in place of the saved areas through LocationDao, and then copies the city file time
 * and path from the network config into the local config. onResponse only runs the optional
 * completion callback. Any exception during parsing or saving is printed and swallowed, so the
 * callback does not report whether anything was stored.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.LocationXmlHandler;
import com.pelmezo.ktvdarenlib.model.AreaInfo;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class LocationFileCallback extends AbstractTask {
	final Runnable completionCallback;
	final Context appContext;
	private ArrayList<AreaInfo> locations;
	LocationFileCallback(Runnable completionCallback, Context appContext) {
		this.completionCallback = completionCallback;
		this.appContext = appContext;
	}
	
	/**
	 * This only signals completion, on the main thread. Parsing and saving happen in onParse.
	 */
	@Override
	public void onResponse(byte[] result) {
		if (completionCallback != null) {
			completionCallback.run();
		}
	}
	
	/**
	 * This override does nothing, so a timeout neither saves data nor runs the completion callback
	 * from here.
	 */
	@Override
	public void onTimeout() {
		
	}
	
	@Override
	public void onParse(byte[] data) {
		
		try
		{
			XmlParser parser = new XmlParser();		//创建解析工具类
			LocationXmlHandler handler = (LocationXmlHandler) parser.parse(new LocationXmlHandler(), data);	//执行解析
			locations = handler.getAreas();			//获取地区列表
			// A null or empty list skips both the save and the config update, so the saved city
			// file time and path keep their old values.
			if(locations != null && locations.size() > 0)
			{
				LocationDao dao = new LocationDao(appContext);
				dao.replaceAll(appContext, locations);	//保存地区列表数据
				Log.d("LocationListHelperLOG", "地区文件更新结束");
				SharedPrefsConfig xmlParseUtil = new SharedPrefsConfig(appContext);
		
				SessionState sessionState = xmlParseUtil.loadAppState();
				ListState localConfig = sessionState.getStreamConfig();
				ClientConfig networkConfig = sessionState.getNetworkConfig();
				// These lines run only after replaceAll returns, so the local config records the
				// new file only once its rows are stored; an exception before this point leaves
				// the config unchanged.
				localConfig.setName(networkConfig.getCityFileCreateTime());		//设置小文件名称保持与大文件最新更新的时间一致
				localConfig.setImageUrl(networkConfig.getCityFilePath());		//设置最新地址
				xmlParseUtil.saveLocalConfig(localConfig);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
