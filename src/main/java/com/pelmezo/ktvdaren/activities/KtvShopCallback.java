package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.XMLHandler.KtvInfoHandler;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * Opens KtvshopActivityGroup for the first shop in the reply.
 */
class KtvShopCallback extends AbstractTask
{
	final MainActivity activity;
	List<Product> shopList = null;
	
	KtvShopCallback(MainActivity paramMainActivity)
	{
	    activity = paramMainActivity;
	}
	  
	  @Override
	  public void onTimeout() {}
	  
	  @Override
	  public void onParse(byte[] paramArrayOfByte)
	  {
	    XmlParser localXmlParser = new XmlParser();
	    KtvInfoHandler localKtvInfoHandler = new KtvInfoHandler();
	    localXmlParser.parse(localKtvInfoHandler, paramArrayOfByte);
	    shopList = localKtvInfoHandler.getKtvList();
	  }
	  
	  @Override
	  public void onResponse(byte[] paramArrayOfByte)
	  {
	    
	    if ((shopList == null) || (shopList.size() <= 0)) {
	      return;
	    }
	    if (shopList.get(0) == null) {
	      return;
	    }
	    Intent localIntent = new Intent();
	    Product localKtvInfo = (Product)shopList.get(0);
	    String str2 = localKtvInfo.getName();
	    // Null strings become "" so the target screen always gets a string extra.
	    if (str2 == null) {
	      str2 = "";
	    }
	    localIntent.putExtra("ktvshop_name", str2);
	    localIntent.putExtra("ktvshop_id", localKtvInfo.getId());
	    String str3 = localKtvInfo.getAuthor();
	    if (str3 == null) {
	      str3 = "";
	    }
	    localIntent.putExtra("ktvshop_theme_path", str3);
	    String str4 = localKtvInfo.getRemark();
	    if (str4 == null) {
	      str4 = "";
	    }
	    localIntent.putExtra("ktvshop_basicpath", str4);
	    // Theme width and height come from parseSourceHead and parseSourceTail.
	    localIntent.putExtra("ktvshop_theme_width", localKtvInfo.parseSourceHead());
	    localIntent.putExtra("ktvshop_theme_height", localKtvInfo.parseSourceTail());
	    localIntent.setClass(activity, KtvshopActivityGroup.class);
	    activity.startActivity(localIntent);
	  }
}
