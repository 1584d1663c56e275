package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityParser;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * Opens EventActivityGroup for the first event in the reply.
 */
class EventCallback extends AbstractTask
{
	final MainActivity activity;
	List<FeedItem> eventList = null;
	
	EventCallback(MainActivity paramMainActivity)
	{
	    activity = paramMainActivity;
	  }
	  
	  @Override
	  public void onTimeout() {}
	  
	  @Override
	  public void onParse(byte[] paramArrayOfByte)
	  {
	    XmlParser localXmlParser = new XmlParser();
	    ChildActivityParser localChildActivityParser = new ChildActivityParser();
	    localXmlParser.parse(localChildActivityParser, paramArrayOfByte);
	    eventList = localChildActivityParser.getActivityList();
	  }
	  
	  @Override
	  public void onResponse(byte[] paramArrayOfByte)
	  {
	    
	    // Empty, null, or a null first entry skips navigation without notice.
	    if ((eventList == null) || (eventList.size() <= 0)) {
	      return;
	    }
	    if (eventList.get(0) == null) {
	      return;
	    }
	    Intent localIntent = new Intent();
	    // FeedItem fields stand in for event data: remark holds the rules, author the poster URL,
	    // summary the info page, status and type the poster height and width, category the join
	    // button, label the button URL.
	    localIntent.putExtra("ranking_rules_info", ((FeedItem)eventList.get(0)).getRemark());
	    localIntent.putExtra("poster_url", ((FeedItem)eventList.get(0)).getAuthor());
	    localIntent.putExtra("event_id", ((FeedItem)eventList.get(0)).getId());
	    localIntent.putExtra("info_webpage_url", ((FeedItem)eventList.get(0)).getSummary());
	    localIntent.putExtra("poster_origin_height", ((FeedItem)eventList.get(0)).getStatus());
	    localIntent.putExtra("poster_origin_width", ((FeedItem)eventList.get(0)).getType());
	    localIntent.putExtra("event_title", ((FeedItem)eventList.get(0)).getTitle());
	    localIntent.putExtra("join_button", ((FeedItem)eventList.get(0)).getCategory());
	    localIntent.putExtra("begintime", ((FeedItem)eventList.get(0)).getStartTime());
	    localIntent.putExtra("endtime", ((FeedItem)eventList.get(0)).getEndTime());
	    localIntent.putExtra("button_url", ((FeedItem)eventList.get(0)).getLabel());
	    localIntent.setClass(activity, EventActivityGroup.class);
	    activity.startActivity(localIntent);
	  }
}
