/*
 * A NetworkTask whose only real work is in onResult; processItem and onTaskResult do nothing.
 * onResult hides the activity's loading overlay for every result. For what == 1 it also copies the
 * family number and name into FamiliesAty, saves them on the current AccountManager user and
 * relabels the right button.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.os.Bundle;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

class FamiliesRequest extends NetworkTask<ApiTask> {
  final FamiliesAty activity;

  FamiliesRequest(FamiliesAty activity, Object... params) {
    super(params);
    this.activity = activity;
  }

  @Override
  public boolean processItem(ArrayList<ApiTask> resultQueue, int offset,
      int priority, HashMap<String, Object> extraInfo, Object... params)
      throws Exception {
    return true;
  }

  @Override
  public void onTaskResult(int from, String key,
      HashMap<String, Object> extraInfo, Object... params) {
  }

  @Override
  public void onResult(int what, Object extra,
      HashMap<String, Object> extraInfo, Object... params) {
    super.onResult(what, extra, extraInfo, params);
    this.activity.loadingProgress.hideLoading();
    switch(what) {
    case 1:
      // Any extra that is not a Bundle, including null, resets both fields to empty strings. The
      // check below treats that as having no family.
      if(extra != null && extra instanceof Bundle) {
        Bundle b = (Bundle) extra;
        this.activity.familyNo = b.getString("familyno");
        this.activity.familyName = b.getString("familyname");
      } else {
        this.activity.familyNo = "";
        this.activity.familyName = "";
      }
      AccountManager mAc = AccountManager.getInstance();
      UserInfoEntity current = mAc.getCurrentUser(this.activity);
      current.setFamilyNo(this.activity.familyNo);
      current.setFamilyName(this.activity.familyName);
      // 保存家族相关信息
      mAc.saveCurrentUser(this.activity);
      // A null or empty family number gives the button one label and any other value gives it the
      // other label. The value read from the Bundle may itself be null.
      if(this.activity.familyNo == null || this.activity.familyNo.equals("")) {
        this.activity.rightButton.setText("创建");
      } else {
        this.activity.rightButton.setText("家族");
      }
      break;
    }
  }
}
