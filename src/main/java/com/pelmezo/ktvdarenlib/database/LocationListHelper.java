/*
 * Static entry points for area data. downloadLocationFile starts a ServiceRequest whose
 * LocationFileCallback parses and stores the file, and the load methods read areas back through a
 * new LocationDao each call. stripAdminSuffix removes administrative suffixes from an area name.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.AreaInfo;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;

public class LocationListHelper {

	/**
	 * 下载地区文件
	 * @param context
	 * @param cityFileUrl
	 * @param locationCall
	 */
	public static void downloadLocationFile(Context context, String cityFileUrl, Runnable... locationCall) {
		// A null or blank URL returns at once: no request is sent and the callback never runs.
		if(cityFileUrl == null || "".equals(cityFileUrl.trim()))
		{
			return;
		}
		// Only the first runnable is used; any further ones are ignored, and passing none means no
		// callback.
		Runnable callback = (locationCall != null && locationCall.length > 0) ? locationCall[0] : null;
		ServiceRequest request = new ServiceRequest(cityFileUrl);
		request.execute(new LocationFileCallback(callback,context));	//更新完成后回调
	}
	
	/**
	 * 从数据库获取地区列表
	 * 
	 * @return 地区列表
	 */
	public static ArrayList<AreaInfo> loadLocationList(Context context) {
		LocationDao dao = new LocationDao(context);
		return dao.queryAll(context);
	}
	
	/**
	 * 从数据库获取地区列表
	 * 
	 * @return 地区列表
	 */
	public static ArrayList<AreaInfo> loadLocationListFor(Context context, String condition) {
		LocationDao dao = new LocationDao(context);
		return dao.searchFuzzy(context, condition);
	}

	
	/**
     * 按名称获取地区
     * @param cityName
     * @return AreaInfo
     */
    public static AreaInfo loadLocation(Context context, String cityName) {
    	LocationDao dao = new LocationDao(context);
		return dao.findByKey(context, cityName);
     }
    
    /**
     * 去除末尾“地区|藏族羌族自治州|蒙古自治州|回族自治州|彝族自治州|白族自治州|傣族66F颇族自治州|藏族自治州|特别行政区|林区|自治州|市”的地区名称
     * @param srcStr
     */
    public static String stripAdminSuffix(String srcStr) {
    	String regularExpression = ".*(地区|藏族羌族自治州|蒙古自治州|回族自治州|彝族自治州|白族自治州|傣族66F颇族自治州|藏族自治州|特别行政区|林区|自治州|市)$";
    	// Nothing changes unless the name ends with one of the listed suffixes; a null name throws
    	// NullPointerException here.
    	if(srcStr.matches(regularExpression)) {
    		Log.d("LocationListHelperLOG", "配对上了");
    		// This removes every occurrence of each suffix anywhere in the name, not only at the
    		// end. For example, 甘孜藏族自治州 becomes 甘孜, because the whole 藏族自治州 alternative matches
    		// starting at 藏.
    		srcStr = srcStr.replaceAll("(地区|藏族羌族自治州|蒙古自治州|回族自治州|彝族自治州|白族自治州|傣族66F颇族自治州|藏族自治州|特别行政区|林区|自治州|市)", "");
    		Log.d("LocationListHelperLOG", "srcStr = " + srcStr);
    	}
    	return srcStr;
    }
}
