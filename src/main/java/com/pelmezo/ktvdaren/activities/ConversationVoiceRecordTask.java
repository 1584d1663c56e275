/*
 * Begins recording a voice message into a new .sil file named from the user id and the current
 * time, with the activity as the recorder's listener. It cancels the voice hub's current task
 * before serving the recorder.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.im.FileRecorder;
import com.pelmezo.ktvdaren.im.VoiceHub;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.File;

class ConversationVoiceRecordTask implements Runnable {

  final ConversationActivity activity;

  ConversationVoiceRecordTask(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // start recording only from the voice input state
    if ((activity.uiFlags & 0x1e0) == 32) {
      // Mode 96 is set first. It drops back to 0 when no logged-in user id is found, so nothing is
      // recorded without one.
      activity.setVoiceMode(96);
      UserInfoEntity curUser = AccountManager.getInstance().getCurrentUser(
          activity);
      int uid = 0;
      if (curUser != null) {
        uid = curUser.getUserid();
      }
      if (uid == 0) {
        activity.setVoiceMode(0);
      } else {
        File tempVoice = new File(StoragePaths.hiddenVoicesDir, uid
            + "_" + System.currentTimeMillis() + ".sil");
        activity.recorder = new FileRecorder(tempVoice.getPath());
        activity.recorder.setListener(activity);
        VoiceHub.obtain().cancelCurTask();
        VoiceHub.obtain().serve(activity.recorder, false);
      }
    }
  }

}
