package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.CheckInStatsEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * Check-in stats request. On success it shows the day streak and the coin result.
 */
class CheckInCallback extends ApiRequest2<REntity<CheckInStatsEntity>> {
   final FreeKCoinActivity activity;
   CheckInCallback(FreeKCoinActivity activity,RequestSpec spec) {
     super(spec);
     this.activity = activity;
   }
 
  @Override
  public void handleSuccess(REntity<CheckInStatsEntity> result) {
    CheckInStatsEntity stats = result.getData();
    int days = stats.getDays();
    boolean checked = stats.isCheckedIn();
    int coins = stats.getCoins();
    Logger2.debug(activity.TAG, "days " + days + " coins " + coins + " checkin " + checked);
    activity.daysText.setText("连续签到第" + days + "天");
    activity.showCheckInResult(coins, checked);
    // 0 is View.VISIBLE.
    activity.resultLayout.setVisibility(0);
    activity.coinLayout.setVisibility(0);
  }


  @Override
  public void handleError(com.android.volley.w error, boolean isServerError) {
  }

};
