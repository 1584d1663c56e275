/*
 * Parses an XML KTV list and opens the shop screen for the first shop in it. onParse stores the
 * list and onResponse builds the intent from it, so onParse has to run first. A null or empty
 * list, or a null first entry, opens nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.XMLHandler.KtvInfoHandler;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class KtvShopCallback extends AbstractTask
{
	final MainActivity activity;
	List<Product> shopList = null;
	
	KtvShopCallback(MainActivity mainActivity)
	{
	    activity = mainActivity;
	}
	  
	  @Override
	  public void onTimeout() {}
	  
	  @Override
	  public void onParse(byte[] data)
	  {
	    XmlParser parser = new XmlParser();
	    KtvInfoHandler handler = new KtvInfoHandler();
	    parser.parse(handler, data);
	    shopList = handler.getKtvList();
	  }
	  
	  @Override
	  public void onResponse(byte[] data)
	  {
	    
	    if ((shopList == null) || (shopList.size() <= 0)) {
	      return;
	    }
	    if (shopList.get(0) == null) {
	      return;
	    }
	    Intent intent = new Intent();
	    Product shop = shopList.get(0);
	    String name = shop.getName();
	    // Null name, author and remark values become empty strings, so these three string extras
	    // are never null.
	    if (name == null) {
	      name = "";
	    }
	    intent.putExtra("ktvshop_name", name);
	    intent.putExtra("ktvshop_id", shop.getId());
	    String themePath = shop.getAuthor();
	    if (themePath == null) {
	      themePath = "";
	    }
	    intent.putExtra("ktvshop_theme_path", themePath);
	    String basicPath = shop.getRemark();
	    if (basicPath == null) {
	      basicPath = "";
	    }
	    intent.putExtra("ktvshop_basicpath", basicPath);
	    // Width and height extras come from the head and tail parsers on Product, not from fields
	    // read above.
	    intent.putExtra("ktvshop_theme_width", shop.parseSourceHead());
	    intent.putExtra("ktvshop_theme_height", shop.parseSourceTail());
	    intent.setClass(activity, KtvshopActivityGroup.class);
	    activity.startActivity(intent);
	  }
}
