/*
 * Runs on the thread that FamilyQuitListener starts. It asks ImClient to remove the user from the
 * group. Only when that call returns 0 does it remove the member locally, clear the stored family
 * on the current user, send message 31 to BroadCastServer's handler and close FamilyQuitManageAty
 * with result 3. Any other return value only shows a failure toast.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FamilyQuitTask implements Runnable {
  final FamilyQuitListener listener;

  FamilyQuitTask(FamilyQuitListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    // The activity is reached through listener.listener.activity. Its encryptedUserId and familyId
    // name the user and group for both quitGroup and deleteMember.
    if (ImClient.getInstance().quitGroup(listener.listener.activity.encryptedUserId, listener.listener.activity.familyId)==0){
      ToastUtils.showShort(this.listener.listener.activity.getBaseContext(), "退出家族成功");
      this.listener.listener.activity.deleteMember(listener.listener.activity.encryptedUserId, listener.listener.activity.familyId);
      AccountManager mAc = AccountManager.getInstance();
      UserInfoEntity current=mAc.getCurrentUser(this.listener.listener.activity);
      // Setting both fields to null and then saving keeps the stored account in step with the
      // successful quit.
      current.setFamilyNo(null);
      current.setFamilyName(null);
      //保存家族相关信息
      mAc.saveCurrentUser(this.listener.listener.activity);
      BroadCastServer.handler.sendEmptyMessage(31);
      listener.listener.activity.setResult(3);
      listener.listener.activity.finish();
    } else
      ToastUtils.showShort(this.listener.listener.activity.getBaseContext(), "退出家族失败");      
  }
}
