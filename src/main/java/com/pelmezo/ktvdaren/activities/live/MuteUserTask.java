/*
 * Mutes a user in a group in the background. The args are the group id then the user id, and
 * joinGroup is called with true. On success, a type-12 signal carries the user's display name and
 * the flag. On the main thread, success marks the audience selected and refreshes the list; the
 * completion toast shows either way.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class MuteUserTask extends AsyncTask<String, Void, Boolean> {

    final UserSummary audience;
    final LiveAudiencesAty activity;

    MuteUserTask(LiveAudiencesAty activity, UserSummary audience) {
        this.activity = activity;
        this.audience = audience;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return muteUser(args);
    }

    protected Boolean muteUser(String... args) {
        String groupId = args[0];
        String userId = args[1];
        boolean success = false;
        // Only a return code of 0 counts as success. The signal's own outcome does not affect the
        // result.
        success = (ImClient.getInstance().joinGroup(userId, groupId, true) == 0);
        if (success) {
            LiveMessageSender.sendSignalType12(this.activity.getBaseContext(), groupId, userId, audience.getDisplayName(), true, null);
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean success) {
        if (success) {
            this.audience.setSelected(true);
            this.activity.adapter.notifyDataSetChanged();
        }
        ToastUtils.showShort(this.activity.getBaseContext(), "操作完成");
    }

}
