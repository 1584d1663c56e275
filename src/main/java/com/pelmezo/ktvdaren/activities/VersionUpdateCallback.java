package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.VersionHandler;
import com.pelmezo.ktvdarenlib.model.VipInfo;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Offers a version update when the server level is higher than the current one.
 */
class VersionUpdateCallback extends AbstractCallback
{	
	final MainActivity activity;
	VipInfo versionInfo = null;
	
	VersionUpdateCallback(MainActivity paramMainActivity)
	{
	    activity = paramMainActivity;
	}
	  
	  @Override
	  public void onTimeout(Object... paramArrayOfObject) {}
	  
	  @Override
	  public void onParse(byte[] paramArrayOfByte, Object... paramArrayOfObject)
	  {
	    XmlParser localXmlParser = new XmlParser();
	    VersionHandler localVersionHandler = new VersionHandler();
	    localXmlParser.parse(localVersionHandler, paramArrayOfByte);
	    versionInfo = localVersionHandler.getVersionInfo();
	  }
	  
	  @Override
	  public void onResponse(byte[] paramArrayOfByte, Object... paramArrayOfObject)
	  {
	    // Expects exactly two arguments, the first being the current version number as Integer;
	    // versionInfo is checked twice.
	    if ((versionInfo == null) || (versionInfo == null) || (paramArrayOfObject == null) || 
	      (paramArrayOfObject.length != 2)) {
	      return;
	    }
	    int i = ((Integer)paramArrayOfObject[0]).intValue();
	    // Equal or lower server levels show nothing.
	    if (versionInfo.getLevel() <= i) {
	      return;
	    }
	    Log.d("MainActivity", "mVersionNum = " + i + "  curVersion = " + versionInfo.getLevel());
	    try
	    {
	      String str1 = versionInfo.getExpireDate();
	      // The file name comes from getExpireDate and is URL-encoded into the download path.
	      String str2 = "http://www.songapp.example/sysres/version/" + URLEncoder.encode(versionInfo.getExpireDate(), "UTF-8");
	      Intent localIntent1 = new Intent("Pushmsg.VersionUpdate");
	      localIntent1.putExtra("VersionFilePath", str2);
	      localIntent1.putExtra("VersionFileName", str1);
	      localIntent1.putExtra("VersionFileSize", versionInfo.getPoints());
	      localIntent1.putExtra("VersionLog", versionInfo.getBadge() == null ? "" : versionInfo.getBadge());
	      localIntent1.putExtra("VersionName", versionInfo.getToken() == null ? "" : versionInfo.getToken());
	      localIntent1.putExtra("VersionNum", versionInfo.getLevel());
	      Intent localIntent2 = new Intent(activity, VersionUpdateActivityDlg.class);
	      localIntent2.putExtras(localIntent1);
	      // 268435456 is FLAG_ACTIVITY_NEW_TASK.
	      localIntent2.addFlags(268435456);
	      activity.startActivity(localIntent2);
	    }
	    catch (UnsupportedEncodingException localUnsupportedEncodingException)
	    {
	      localUnsupportedEncodingException.printStackTrace();
	    }
	  }
}
