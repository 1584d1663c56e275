/*
 * Sends a family rename through ImClient and, on success, posts the screen update through the
 * activity's mainHandler.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RenameFamilyTask implements Runnable {
    final String newName;
    final RenameFamilyDialog dialog;

    RenameFamilyTask(RenameFamilyDialog renameFamilyDialog, String str) {
        this.dialog = renameFamilyDialog;
        this.newName = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        // updateGroup gets the new name, the static pendingFamilyId and the activity's familyId. A
        // return of 0 means success and also sets broadcastMode to 1; on failure only a toast is
        // shown and the rename popup stays open.
        if (ImClient.getInstance().updateGroup(this.newName, FamilyDissolveManageAty.pendingFamilyId, this.dialog.menuListener.activity.familyId) == 0) {
            ToastUtils.showShort(this.dialog.menuListener.activity, "家族名称修改成功");
            this.dialog.menuListener.activity.mainHandler.post(new UpdateFamilyNameTask(this));
            FamilyDissolveManageAty.broadcastMode = 1;
            return;
        }
        ToastUtils.showShort(this.dialog.menuListener.activity, "家族名称修改失败");
    }
}
