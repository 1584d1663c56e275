/*
 * Singleton that turns Baidu location results into the app's saved LocationInfo and starts the
 * follow-up work. LocationManager's listener calls handleLocation. For codes 61 and 161 it saves a
 * full new record, carries over the saved target city and reports a city change to
 * LocationBroadcaster; it then requests an update, unregisters the listener and signals its
 * handler. For codes 66 and 68 it only fills in coordinates missing from the saved record. The
 * handler combines that signal with the area-file signal, and the resolve methods and
 * saveTargetCity read and update the target-city fields.
 */
package com.pelmezo.ktvdaren.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.push.LocationBroadcaster;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.database.LocationListHelper;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

/**
 * 百度定位结果处理器
 *
 */
public final class LocationProcessor {
    /**
     * Takes a context but stores nothing; state lives in the handler field and in
     * SharedPrefsConfig.
     */
    private LocationProcessor(Context ctx){
    }

    private static LocationProcessor instance;

    /**
     * The next getInstance builds a new processor whose new handler starts with both readiness
     * flags false.
     */
    public void release(){
    	handler = null;
        instance = null;
    }

    /**
     * Unlike LocationManager.getInstance, this lazy check does not assert the main thread.
     */
    public static LocationProcessor getInstance()
    {
        if( instance == null)
        {
            instance = new LocationProcessor(KtvDarenApplication.application);
        }
        return instance;
    }

    /**
     * Built on the main looper, so handleMessage runs on the main thread whichever thread sends to
     * it.
     */
    public Handler handler = new LocationMessageHandler(this, Looper.getMainLooper());

    /**
     * 保存定位结果
     * @param location
     */
    void handleLocation(BDLocation location){
        int locType = location.getLocType();
        AppLog.debug("location", "定位类型：" + locType);
        // Only codes 161 and 61 build a full record; 66 and 68 take the branch below, and every
        // other code is ignored.
        if ((locType == 161) || (locType == 61)){
            Log.d("LocationServiceLOG", "location.getLocType() = " + location.getLocType());
            SharedPrefsConfig spc = new SharedPrefsConfig(KtvDarenApplication.application);
            LocationInfo temp = null;
            temp = new LocationInfo();
            Log.d(tag, "1." + temp.toString());
            // Coordinates are narrowed from double to float for LocationInfo.
            temp.setLongitude((float) location.getLongitude());
            temp.setLatitude((float)location.getLatitude());
            temp.setRadius(location.getRadius());
            temp.setProvince(location.getProvince());
            temp.setCity(location.getCity());
            temp.setArea(location.getDistrict());
            temp.setAddr(location.getAddrStr());
            Log.d(tag, "2." + temp.toString());

            // A null or empty city skips both the target carry-over and the change report, so the
            // saved record then holds no target fields from the old one.
            String myOldCityName = location.getCity();
            Log.d(tag, "my city = " + myOldCityName);
            if(myOldCityName != null && !"".equals(myOldCityName)) {
            	String myCityName = LocationListHelper.stripAdminSuffix(myOldCityName);
            	Log.d(tag, "my simplifiedCityName = " + myCityName);

            	// Copies target area, city and short name from the previously saved record, so the
            	// new record keeps the target saved before it.
            	LocationInfo oldLoc = spc.loadAppState().getMediaConfig();
            	if(oldLoc != null) {
            		temp.setTargetArea(oldLoc.getTargetArea());
            		temp.setTargetCity(oldLoc.getTargetCity());
            		temp.setTargetCityJc(oldLoc.getTargetCityJc());
            	}

            	// A city name that strips down to blank is not reported.
            	if(!"".equals(myCityName.trim())) {
	            	Log.d(tag, "le != null is " + (oldLoc != null) + ", " + oldLoc);
	            	String cityName = oldLoc == null ? null : oldLoc.getCity();
	            	Log.d(tag,"cityKeyword = " + cityName);
	            	// Example: with no saved record or a blank saved city this is null, so the
	            	// equals check below fails and the change is posted as (null, new name).
	            	String cityNameSimple = cityName != null && !"".equals(cityName.trim()) ? LocationListHelper.stripAdminSuffix(cityName) : null;
	            	if(!myCityName.equals(cityNameSimple)) {
	            		LocationBroadcaster.postLocationChange(cityNameSimple, myCityName);
	            	} else if(! KtvDarenApplication.getPushRegistrar().hasTopic(myCityName)) {
	            		LocationBroadcaster.postLocationChange(null, myCityName);
	            	}
            	}
            }

            Log.d(tag,"3." + temp.toString());
            AppLog.debug("location", "百度定位结果解析后要写入的信息：" + temp.toString());
            spc.saveLocationInfo(temp);

            // Message 10 is sent without a DataIntegrity extra, unlike the 66/68 branch, which
            // sets it to false.
            BroadCastServer.handler.sendEmptyMessage(10);

            // Requests another fix from a started client and then unregisters the listener, so
            // LocationManager.isListenerRegistered reports false after the first full fix.
            LocationManager.getInstance().requestLocationUpdate(KtvDarenApplication.application);
            LocationManager.getInstance().unregisterListener();
            // The handler acts on this only once the area file is also done.
            handler.sendEmptyMessage(LocationMessageHandler.MSG_LOCATION_DONE);
        } else if (locType == 66 || locType == 68){
            Log.d("LocationServiceLOG", "location.getLocType() = " + location.getLocType());
            SharedPrefsConfig spc = new SharedPrefsConfig(KtvDarenApplication.application);
            // Also refreshes the shared LocationHolder.appState with the state just loaded.
            LocationHolder.appState = spc.loadAppState();
            LocationInfo info = LocationHolder.appState.getMediaConfig();
            if (info != null){
                // Example: a saved latitude of 0.0 makes this true, so the new longitude, latitude
                // and radius are written. A record with both values above 0 is left untouched, and
                // no message is sent.
                if ((info.getLatitude() <= 0.0f) || (info.getLongitude() <= 0.0f)){
                    info.setLongitude((float) location.getLongitude());
                    info.setLatitude((float)location.getLatitude());
                    info.setRadius(location.getRadius());
                    spc.saveLocationInfo(info);

                    // Carries DataIntegrity false, the only extra set on message 10 in this file.
                    Message m = new Message();
                    m.what = 10;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("DataIntegrity", false);
                    m.setData(bundle);
                    BroadCastServer.handler.sendMessage(m);
                    handler.sendEmptyMessage(LocationMessageHandler.MSG_LOCATION_DONE);
                }
            }
        }
    }

     /**
      * Log tag, also used by LocationMessageHandler.
      */
     static final String tag = LocationProcessor.class.getSimpleName();

    /**
     * Returns the saved target city short name if there is one; otherwise the fix's city with its
     * suffix stripped, or null if both are null. loc must be non-null.
     */
    public String resolveCityName(LocationInfo loc) {
    	String cityKeyword = loc.getTargetCityJc();
		if(cityKeyword == null) {
			cityKeyword = loc.getCity();
			if(cityKeyword != null) {
				cityKeyword = LocationListHelper.stripAdminSuffix(cityKeyword);
			}
		}
		return cityKeyword;
    }

    /**
     * Same fallback as resolveCityName, except that it starts from the target city name instead of
     * the short name.
     */
    public String resolveAreaName(LocationInfo loc) {
    	String cityKeyword = loc.getTargetCity();
		if(cityKeyword == null) {
			cityKeyword = loc.getCity();
			if(cityKeyword != null) {
				cityKeyword = LocationListHelper.stripAdminSuffix(cityKeyword);
			}
		}
		return cityKeyword;
    }

    /**
     * 更新选中的区域、城市、城市简称等信息
     * @param area
     * @param cityName
     * @param cityJc
     */
    public void saveTargetCity(int area, String cityName, String cityJc){
        // Reloads the state first, so the update applies to the current saved record and
        // LocationHolder.appState matches it.
        SharedPrefsConfig spc = new SharedPrefsConfig(KtvDarenApplication.application);
        LocationHolder.appState = spc.loadAppState();
        LocationInfo info = LocationHolder.appState.getMediaConfig();
        AppLog.debug("location", "updateTargetCityInfo() locEntity != null ? "+ (info != null));
        // With no saved record, the new target is not stored anywhere.
        if (info != null){
            AppLog.debug("location", "updateTargetCityInfo()读取了" + info);
            info.setTargetArea(area);
            info.setTargetCity(cityName);
            info.setTargetCityJc(cityJc);
            AppLog.debug("location", "updateTargetCityInfo()写入了" + info);
            spc.saveLocationInfo(info);
        }
    }

}
