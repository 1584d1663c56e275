/*
 * Dissolves a family by quitting each member from the group through ImClient and then removing the
 * family's own entry, with a loader shown throughout. UI changes are posted as tasks through
 * owner.mainHandler.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class DissolveFamilyTask implements Runnable {
    final FamilyDissolveManageAty owner;

    DissolveFamilyTask(FamilyDissolveManageAty familyDissolveManageAty) {
        this.owner = familyDissolveManageAty;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean allRemoved = false;
        // The loader and the button lock are posted before the first quitGroup call.
        this.owner.mainHandler.post(new ShowDissolveDialogTask(this));
        // Remove every other member first; the family's own entry is removed last.
        int i = 0;
        while (true) {
            if (i >= this.owner.familyMembers.size()) {
                allRemoved = true;
                break;
            } else if (this.owner.familyMembers.get(i).getId() == this.owner.family.getId() || ImClient.getInstance().quitGroup(this.owner.familyMembers.get(i).getId(), this.owner.familyId) == 0) {
                i++;
            } else {
                // The first failed quitGroup stops the loop. allRemoved stays false, so the final
                // removal and dissolveFamily are skipped.
                ToastUtils.showShort(this.owner.getBaseContext(), "解散家族失败");
                if (this.owner.loader != null) {
                    this.owner.loader.forceDismiss();
                }
                this.owner.mainHandler.post(new ResetDissolveButtonsTask(this));
                break;
            }
        }
        if (allRemoved) {
            // Reached only when every other member has quit. Success calls dissolveFamily, and
            // failure unlocks the buttons.
            if (ImClient.getInstance().quitGroup(this.owner.family.getId(), this.owner.familyId) == 0) {
                this.owner.dissolveFamily();
                return;
            }
            ToastUtils.showShort(this.owner.getBaseContext(), "解散家族失败");
            if (this.owner.loader != null) {
                this.owner.loader.forceDismiss();
            }
            this.owner.mainHandler.post(new RestoreDissolveButtonsTask(this));
        }
    }
}
