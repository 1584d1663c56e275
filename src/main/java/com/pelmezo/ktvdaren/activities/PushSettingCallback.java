/*
 * Applies a user's push settings once the server reply arrives: it registers the user id as the
 * push alias and sets the daily window in which pushes are accepted. Only a reply with code 1 and
 * result 0 does anything, and errors are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.PushSettingEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

class PushSettingCallback extends ApiRequest2<REntity<PushSettingEntity>>
{
	final MainActivity activity;
	final int userId;
	
	PushSettingCallback(MainActivity mainActivity,
	         RequestSpec spec, int uid)
	{
	  super(spec);
	  activity = mainActivity;
	  userId = uid;
	}
	  
	  @Override
	  public void handleSuccess(REntity<PushSettingEntity> response)
	  {
	    PushSettingEntity setting = response.getData();
	    int code = response.getCode();
	    int result = response.getResult();
	    // The default window is 08:00 to 23:00, used when the setting or either time string is
	    // missing.
	    int startHour = 8;
	    int startMinute = 0;
	    int endHour = 23;
	    int endMinute = 0;
	    if ((code == 1) && (result == 0))
	    {
	      Log.d("com.pelmezo.ktvdaren.mipush", "getPushSetting");
	      if ((setting != null) && (!TextUtils.isEmpty(setting.getP_btime())) && 
	        (!TextUtils.isEmpty(setting.getP_etime())))
	      {
	        String beginTime = setting.getP_btime();
	        String endTime = setting.getP_etime();
	        // Each time must hold hour and minute separated by a colon, e.g. "07:30" gives
	        // startHour 7 and startMinute 30.
	        String[] beginParts = beginTime.split(":");
	        startHour = MiscUtils.toInt(beginParts[0]);
	        startMinute = MiscUtils.toInt(beginParts[1]);
	        String[] endParts = endTime.split(":");
	        endHour = MiscUtils.toInt(endParts[0]);
	        endMinute = MiscUtils.toInt(endParts[1]);
	      }
	      
	      KtvDarenApplication.getPushRegistrar().setAlias("" + userId, null);
	      // The hasAlias check only chooses which log line to write; the alias was already set
	      // above either way.
	      if (!KtvDarenApplication.getPushRegistrar().hasAlias("" + userId)) {
	        Log.d("com.pelmezo.ktvdaren.mipush", userId + "被设置");
	      } else {
	        Log.d("AccountCounter", "userID = " + userId + "已被包含");
	      }
	      
	      KtvDarenApplication.getPushRegistrar().setAcceptTime(startHour, startMinute, endHour, endMinute, null);
	    }
	   
	  }
	  
	  @Override
	  public void handleError(com.android.volley.VolleyError error, boolean isSessionError) {}

}
