/*
 * Undoes the button lock set by ShowDissolveDialogTask after a member fails to quit during a
 * dissolve.
 */
package com.pelmezo.ktvdaren.activities.family;

class ResetDissolveButtonsTask implements Runnable {
    final DissolveFamilyTask task;

    ResetDissolveButtonsTask(DissolveFamilyTask dissolveFamilyTask) {
        this.task = dissolveFamilyTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.owner.dissolveButton.setClickable(true);
        this.task.owner.blankView.setClickable(false);
    }
}
