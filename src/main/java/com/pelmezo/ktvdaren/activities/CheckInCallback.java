/*
 * Two API callbacks for FreeKCoinActivity. CheckInCallback receives check-in stats and fills in
 * the day count and result views. CheckinCallback handles the reply to a check-in: it re-enables
 * the button and then acts on the result code, updating the K-coin balance and broadcasting on
 * success. Both ignore errors.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.util.KcoinToast;
import com.pelmezo.ktvdarenlib.model.CheckInStatsEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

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
    // The result and coin layouts become visible only after their content has been set.
    activity.resultLayout.setVisibility(View.VISIBLE);
    activity.coinLayout.setVisibility(View.VISIBLE);
  }


  /**
   * Errors are ignored, so no view changes when the stats request fails.
   */
  @Override
  public void handleError(VolleyError error, boolean isServerError) {
  }

};

class CheckinCallback extends ApiRequest2<REntity<Integer>> {
    final FreeKCoinActivity activity;

    CheckinCallback(FreeKCoinActivity activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<Integer> response) {
        // The button is re-enabled on every successful reply, before the result code is looked at.
        activity.checkinButton.setEnabled(true);
        int result = response.getResult();
        // Kept boxed until a case uses it, so null data is fine when the result is 0.
        Integer value = response.getData();
        // Any code other than 0, 1 or 2 changes nothing beyond re-enabling the button.
        switch (result) {
            case 0:
                ToastUtils.showShort(activity, "签到失败，请重试！");
                break;
            case 1:
                // Code 1 is a new check-in, and value is the coins granted. For example, a balance
                // of 120 and a value of 5 shows a balance of 125.
                KcoinToast.show(activity, KcoinToast.ToastType.CHECKIN, value);
                activity.sendBroadcast(new Intent(RecommendTabActivity.CHECKED_IN_ACTION));
                activity.kCoinBalance += value;
                activity.balanceView.setText("K币余额：" + activity.kCoinBalance);
                activity.updateCheckinState(value, true);
                break;
            case 2:
                // Code 2 means already checked in today. The check-in state is updated, but the
                // balance stays the same.
                ToastUtils.showShort(activity, "您今天已经签到，不可重复领取！");
                activity.updateCheckinState(value, true);
                break;
        }
    }

    /**
     * Errors are ignored, so checkinButton is re-enabled only through handleSuccess.
     */
    @Override
    public void handleError(VolleyError error, boolean handled) {
    }

}
