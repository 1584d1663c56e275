/*
 * Parses an XML version reply and, when it names a newer version than the caller's, opens the
 * update dialog activity. onParse stores the VipInfo and onResponse reads it, so the parse comes
 * first. onResponse also needs exactly two params, the first an Integer holding the current
 * version number.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.VersionHandler;
import com.pelmezo.ktvdarenlib.model.VipInfo;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class VersionUpdateCallback extends AbstractCallback
{	
	final MainActivity activity;
	VipInfo versionInfo = null;
	
	VersionUpdateCallback(MainActivity activity)
	{
	    this.activity = activity;
	}
	  
	  @Override
	  public void onTimeout(Object... params) {}
	  
	  @Override
	  public void onParse(byte[] data, Object... params)
	  {
	    XmlParser parser = new XmlParser();
	    VersionHandler handler = new VersionHandler();
	    parser.parse(handler, data);
	    versionInfo = handler.getVersionInfo();
	  }
	  
	  @Override
	  public void onResponse(byte[] data, Object... params)
	  {
	    if ((versionInfo == null) || (versionInfo == null) || (params == null) || 
	      (params.length != 2)) {
	      return;
	    }
	    int versionNum = ((Integer)params[0]).intValue();
	    // Only a strictly higher level opens the dialog, e.g. current 12 and server 13 proceed,
	    // while 13 and 13 return.
	    if (versionInfo.getLevel() <= versionNum) {
	      return;
	    }
	    Log.d("MainActivity", "mVersionNum = " + versionNum + "  curVersion = " + versionInfo.getLevel());
	    try
	    {
	      // VipInfo fields are reused for the update: expireDate holds the file name, points the
	      // size, badge the change log, token the version name and level the version number.
	      String fileName = versionInfo.getExpireDate();
	      // The file name is URL-encoded as UTF-8 before being joined to the base path, so spaces
	      // in it become plus signs.
	      String filePath = "http://www.songapp.example/sysres/version/" + URLEncoder.encode(versionInfo.getExpireDate(), "UTF-8");
	      Intent extras = new Intent("Pushmsg.VersionUpdate");
	      extras.putExtra("VersionFilePath", filePath);
	      extras.putExtra("VersionFileName", fileName);
	      extras.putExtra("VersionFileSize", versionInfo.getPoints());
	      extras.putExtra("VersionLog", versionInfo.getBadge() == null ? "" : versionInfo.getBadge());
	      extras.putExtra("VersionName", versionInfo.getToken() == null ? "" : versionInfo.getToken());
	      extras.putExtra("VersionNum", versionInfo.getLevel());
	      Intent intent = new Intent(activity, VersionUpdateActivityDlg.class);
	      intent.putExtras(extras);
	      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      activity.startActivity(intent);
	    }
	    catch (UnsupportedEncodingException e)
	    {
	      e.printStackTrace();
	    }
	  }
}
