/*
 * Undoes the button lock set by ShowDissolveDialogTask when the family's own entry fails to quit
 * at the end of a dissolve.
 */
package com.pelmezo.ktvdaren.activities.family;

class RestoreDissolveButtonsTask implements Runnable {
    final DissolveFamilyTask task;

    RestoreDissolveButtonsTask(DissolveFamilyTask dissolveFamilyTask) {
        this.task = dissolveFamilyTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.owner.dissolveButton.setClickable(true);
        this.task.owner.blankView.setClickable(false);
    }
}
