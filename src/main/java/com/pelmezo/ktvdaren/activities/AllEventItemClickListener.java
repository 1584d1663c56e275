/*
 * Item-click handler for the EventsAllActivity list. It takes the FeedItem at the tapped position
 * and opens EventActivityGroup, copying that item's fields into intent extras.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.model.FeedItem;

class AllEventItemClickListener implements AdapterView.OnItemClickListener {
  final EventsAllActivity activity;
  AllEventItemClickListener(EventsAllActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    FeedItem feedItem = (FeedItem)parent.getItemAtPosition(position);
    // When the adapter returns null for this position, the tap is ignored.
    if (feedItem != null) {
      Intent intent = new Intent(this.activity, com.pelmezo.ktvdaren.activities.EventActivityGroup.class);
      // Extra keys do not follow the getter names. The poster URL comes from getAuthor, the info
      // page URL from getSummary, the poster height and width from getStatus and getType, and the
      // button URL from getLabel. The receiving activity must read these same keys.
      intent.putExtra("ranking_rules_info", feedItem.getRemark());
      intent.putExtra("poster_url", feedItem.getAuthor());
      intent.putExtra("event_id", feedItem.getId());
      intent.putExtra("info_webpage_url", feedItem.getSummary());
      intent.putExtra("poster_origin_height", feedItem.getStatus());
      intent.putExtra("poster_origin_width", feedItem.getType());
      intent.putExtra("event_title", feedItem.getTitle());
      intent.putExtra("join_button", feedItem.getCategory());
      intent.putExtra("begintime", feedItem.getStartTime());
      intent.putExtra("endtime", feedItem.getEndTime());
      intent.putExtra("button_url", feedItem.getLabel());
      this.activity.startActivity(intent);
    }
  }
 };
