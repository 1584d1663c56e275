/*
 * Parses an XML reply listing child activities and opens the event screen for the first entry.
 * onParse fills eventList and onResponse reads it, so onParse must run first on the same instance.
 * A null or empty list, or a null first entry, opens nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityParser;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class EventCallback extends AbstractTask
{
	final MainActivity activity;
	/**
	 * Null until onParse runs; onResponse treats null like an empty list.
	 */
	List<FeedItem> eventList = null;
	
	EventCallback(MainActivity mainActivity)
	{
	    activity = mainActivity;
	  }
	  
	  @Override
	  public void onTimeout() {}
	  
	  @Override
	  public void onParse(byte[] data)
	  {
	    XmlParser parser = new XmlParser();
	    ChildActivityParser activityParser = new ChildActivityParser();
	    parser.parse(activityParser, data);
	    eventList = activityParser.getActivityList();
	  }
	  
	  @Override
	  public void onResponse(byte[] data)
	  {
	    
	    if ((eventList == null) || (eventList.size() <= 0)) {
	      return;
	    }
	    if (eventList.get(0) == null) {
	      return;
	    }
	    // FeedItem fields are mapped onto event extras under other names, e.g. author carries
	    // poster_url and status carries poster_origin_height.
	    Intent intent = new Intent();
	    intent.putExtra("ranking_rules_info", eventList.get(0).getRemark());
	    intent.putExtra("poster_url", eventList.get(0).getAuthor());
	    intent.putExtra("event_id", eventList.get(0).getId());
	    intent.putExtra("info_webpage_url", eventList.get(0).getSummary());
	    intent.putExtra("poster_origin_height", eventList.get(0).getStatus());
	    intent.putExtra("poster_origin_width", eventList.get(0).getType());
	    intent.putExtra("event_title", eventList.get(0).getTitle());
	    intent.putExtra("join_button", eventList.get(0).getCategory());
	    intent.putExtra("begintime", eventList.get(0).getStartTime());
	    intent.putExtra("endtime", eventList.get(0).getEndTime());
	    intent.putExtra("button_url", eventList.get(0).getLabel());
	    intent.setClass(activity, EventActivityGroup.class);
	    activity.startActivity(intent);
	  }
}
