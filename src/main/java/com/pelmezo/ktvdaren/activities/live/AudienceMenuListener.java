/*
 * Turns a choice in the per-audience operation menu into an action. The chosen label is matched
 * back to its numeric key in the activity's operationNames. That key selects one of several
 * actions: a local forbid or unforbid, a forbid, set-admin or kick task for the group, or a
 * broadcast carrying the user's id.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Intent;

import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

class AudienceMenuListener implements ItemMenuDialog.ItemSelectListener {

    final LiveAudiencesAty activity;
    final List audiences;
    final UserSummary audience;

    AudienceMenuListener(LiveAudiencesAty activity, List audiences, UserSummary audience) {
        this.activity = activity;
        this.audiences = audiences;
        this.audience = audience;
    }

    @Override
    public void onItemSelected(int index, int operation) {
        // The operation argument indexes the label list shown in the menu, and index is not used.
        // indexOfValue maps the label back to its key, so each label should appear once in
        // operationNames.
        CharSequence key = (CharSequence) this.audiences.get(operation);
        int what = this.activity.operationNames.keyAt(this.activity.operationNames.indexOfValue(key));
        // Keys other than 0 to 5 fall through with no action.
        switch (what) {
            case 0:
                this.activity.addForbidden(this.audience.getId());
                break;
            case 1:
                this.activity.removeForbidden(this.audience.getId());
                break;
            case 2: {
                // The forbid task runs only for users with a display name; other users are skipped
                // without notice.
                if (this.audience.getDisplayName() != null) {
                    this.activity.startForbidTask(this.activity.groupId, this.audience);
                }
                break;
            }
            case 3: {
                this.activity.startSetAdminTask(this.activity.groupId, this.audience);
                break;
            }
            case 4:
                this.activity.startKickTask(this.activity.groupId, this.audience);
                break;
            // Nothing changes locally here. The user's id is broadcast under "userId" with the
            // audienceAction action for whatever receiver listens.
            case 5: {
                Intent intent = new Intent(LiveAudiencesAty.audienceAction);
                intent.putExtra("userId", this.audience.getId());
                this.activity.sendBroadcast(intent);
                break;
            }
        }
    }

}
