/*
 * Main-looper handler that waits for two signals, a finished location fix and a finished area
 * file, and then picks the target city. Once both have arrived, it strips the saved city name and
 * looks it up in the area list. A match that is found and visible is saved as the target city.
 * Message 32 is then sent to BroadCastServer.
 */
package com.pelmezo.ktvdaren.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.database.LocationListHelper;
import com.pelmezo.ktvdarenlib.model.AreaInfo;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

/**
 * 等待定位完成和地区文件下载完成后，更新选中的城市信息
 */
class LocationMessageHandler extends Handler {
	/**
	 * Neither flag is ever cleared here, so once both are true every later message repeats the
	 * lookup and the 32 broadcast.
	 */
	private boolean locationReady;

	private boolean areaFileReady;

	final LocationProcessor processor;

	LocationMessageHandler(LocationProcessor processor, Looper loop){
		super(loop);
	    this.processor = processor;
	}

    @Override
    public void handleMessage(Message msg)
    {
    	switch(msg.what) {
		case MSG_LOCATION_DONE:
			locationReady = true;
			break;
		case MSG_AREA_FILE_DONE:
			areaFileReady = true;
	        AppLog.debug("location", "地区文件下载完成");
			break;
    	}
    	// Example: MSG_AREA_FILE_DONE arriving first sets only areaFileReady and does no further
    	// work; a later MSG_LOCATION_DONE makes both flags true and runs the lookup.
    	if(locationReady && areaFileReady) {
            SharedPrefsConfig spc = new SharedPrefsConfig(KtvDarenApplication.application);
    		String cityName = spc.loadAppState().getMediaConfig().getCity();
    		// A null saved city skips the target update but still sends message 32.
    		if(cityName != null) {
    			String cityShortName = LocationListHelper.stripAdminSuffix(cityName);
    			AreaInfo info = LocationListHelper.loadLocation(KtvDarenApplication.application, cityShortName);
    			if(info != null && info.getVisible() == 1) {
    		        AppLog.debug("location", "根据百度定位搜索地区文件信息结果：" + info);
    		        processor.saveTargetCity(info.getAreaId(), info.getName(), info.getShortName());
    			}
    		}

            Logger2.log(LocationProcessor.tag, "百度定位和地区文件工作完成");
    		AppLog.debug("location", "百度定位和地区文件工作完成");
    		BroadCastServer.handler.sendEmptyMessage(32);
    	}
    }

    static final int MSG_LOCATION_DONE					=	1;
    static final int MSG_AREA_FILE_DONE					=	2;

}
