/*
 * Removes a user from a group in three steps, each run only if the one before succeeded. The steps
 * are a named type-3 signal, then quitGroup for the user, then a second type-3 signal. On the main
 * thread, only the completion toast is shown, whatever the result.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RemoveUserTask extends AsyncTask<String, Void, Boolean> {

    final UserSummary audience;
    final LiveAudiencesAty activity;

    RemoveUserTask(LiveAudiencesAty activity, UserSummary audience) {
        this.activity = activity;
        this.audience = audience;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return removeUser(args);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected Boolean removeUser(String... args) {
        String groupId = args[0];
        String userId = args[1];
        // This first signal uses activity.groupId rather than args[0], passes the user id twice,
        // and also sends the audience's selected flag.
        boolean success = LiveMessageSender.sendSignalType3WithName(this.activity.getBaseContext(), this.activity.groupId, userId, userId, this.audience.getDisplayName(), this.audience.isSelected(), null);
        if (success) {
            // quitGroup returns 0 on success. Any other code skips the final signal and leaves the
            // result false.
            success = (ImClient.getInstance().quitGroup(userId, groupId) == 0);
            if (success) {
                success = LiveMessageSender.sendSignalType3(this.activity.getBaseContext(), groupId, userId, this.audience.getDisplayName(), this.audience.isSelected(), null);
            }
        }
        return success;
    }

    protected void showResult(Boolean success) {
        ToastUtils.showShort(this.activity.getBaseContext(), "操作完成");
    }

}
