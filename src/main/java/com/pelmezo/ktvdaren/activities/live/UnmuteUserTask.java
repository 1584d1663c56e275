/*
 * Unmutes a user: calls joinGroup with false for group id args[0] and user id args[1], then sends
 * a type-12 signal with the flag false on success. On the main thread, success clears the
 * audience's selected mark and refreshes the list; the toast shows regardless.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UnmuteUserTask extends AsyncTask<String, Void, Boolean> {

    final LiveAudiencesAty activity;
    final UserSummary audience;

    UnmuteUserTask(LiveAudiencesAty activity, UserSummary audience) {
        this.activity = activity;
        this.audience = audience;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return unmuteUser(args);
    }

    protected Boolean unmuteUser(String... args) {
        String groupId = args[0];
        String userId = args[1];
        // A return code of 0 means success. The signal's outcome does not change the result.
        boolean success = (ImClient.getInstance().joinGroup(userId, groupId, false) == 0);
        if (success) {
            LiveMessageSender.sendSignalType12(this.activity.getBaseContext(), groupId, userId, this.audience.getDisplayName(), false, null);
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean success) {
        if (success) {
            this.audience.setSelected(false);
            this.activity.adapter.notifyDataSetChanged();
        }
        ToastUtils.showShort(this.activity.getBaseContext(), "操作完成");
    }

}
