/*
 * Footer clicks send a load-more request (type 1) only when the footer reports status 2; clicks in
 * any other status do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

 class RenqiRefreshClickListener implements View.OnClickListener {
  final RenqiTabActivity activity;
  
  RenqiRefreshClickListener(RenqiTabActivity activity)
  {this.activity = activity;}
  
  @Override
  public void onClick(View v)
  {
    switch (activity.footerView.getStatus())
    {
    case 2:   
      activity.adapter.requestHotMusic(null, 1);
      break;
    }
  }
}
