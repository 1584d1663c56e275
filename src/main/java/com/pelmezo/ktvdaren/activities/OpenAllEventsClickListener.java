/*
 * Click listener on EventsActivity that opens EventsAllActivity with a plain explicit intent and
 * no extras. It does not finish the current activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

class OpenAllEventsClickListener implements View.OnClickListener {
  final EventsActivity activity;
  OpenAllEventsClickListener(EventsActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(this.activity, com.pelmezo.ktvdaren.activities.EventsAllActivity.class);
    this.activity.startActivity(intent);
  }
};
