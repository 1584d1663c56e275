package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.PushSettingEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * Applies the server push settings: registers the user id as a push alias and sets quiet hours.
 */
class PushSettingCallback extends ApiRequest2<REntity<PushSettingEntity>>
{
	final MainActivity activity;
	final int userId;
	
	PushSettingCallback(MainActivity paramMainActivity,
	         RequestSpec paramRequestSpec, int paramInt)
	{
	  super(paramRequestSpec);
	  activity = paramMainActivity;
	  userId = paramInt;
	}
	  
	  @Override
	  public void handleSuccess(REntity<PushSettingEntity> paramREntity)
	  {
	    PushSettingEntity localPushSettingEntity = paramREntity.getData();
	    int i = paramREntity.getCode();
	    int j = paramREntity.getResult();
	    // Default quiet hours are 8:00 to 23:00 when the server gives no usable times.
	    int k = 8;
	    int l = 0;
	    int m = 23;
	    int n = 0;
	    // Only code 1 with result 0 counts as success; anything else leaves push settings
	    // unchanged.
	    if ((i == 1) && (j == 0))
	    {
	      Log.d("com.pelmezo.ktvdaren.mipush", "getPushSetting");
	      if ((localPushSettingEntity != null) && (!TextUtils.isEmpty(localPushSettingEntity.getP_btime())) && 
	        (!TextUtils.isEmpty(localPushSettingEntity.getP_etime())))
	      {
	        String str1 = localPushSettingEntity.getP_btime();
	        String str2 = localPushSettingEntity.getP_etime();
	        // Times are expected as "HH:mm", e.g. "22:30" gives 22 and 30; a value without ':'
	        // throws on index 1.
	        String[] arrayOfString1 = str1.split(":");
	        k = MiscUtils.toInt(arrayOfString1[0]);
	        l = MiscUtils.toInt(arrayOfString1[1]);
	        String[] arrayOfString2 = str2.split(":");
	        m = MiscUtils.toInt(arrayOfString2[0]);
	        n = MiscUtils.toInt(arrayOfString2[1]);
	      }
	      
	      KtvDarenApplication.getPushRegistrar().setAlias("" + userId, null);
	      // This check runs after addAlias, so which log line appears depends on whether
	      // registration is already visible.
	      if (!KtvDarenApplication.getPushRegistrar().hasAlias("" + userId)) {
	        Log.d("com.pelmezo.ktvdaren.mipush", userId + "被设置");
	      } else {
	        Log.d("AccountCounter", "userID = " + userId + "已被包含");
	      }
	      
	      KtvDarenApplication.getPushRegistrar().setAcceptTime(k, l, m, n, null);
	    }
	   
	  }
	  
	  /**
	   * Errors are ignored; quiet hours keep their previous setting.
	   */
	  @Override
	  public void handleError(com.android.volley.VolleyError paramw, boolean paramBoolean) {}

}
