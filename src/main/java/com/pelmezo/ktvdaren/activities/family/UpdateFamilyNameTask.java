/*
 * Applies a successful rename on the activity: it shows the new name, stores it in familyName and
 * closes the rename popup.
 */
package com.pelmezo.ktvdaren.activities.family;

class UpdateFamilyNameTask implements Runnable {
    final RenameFamilyTask task;

    UpdateFamilyNameTask(RenameFamilyTask renameFamilyTask) {
        this.task = renameFamilyTask;
    }

    @Override
    public void run() {
        this.task.dialog.menuListener.activity.familyNameText.setText(this.task.newName);
        this.task.dialog.menuListener.activity.familyName = this.task.newName;
        this.task.dialog.dismiss();
    }
}
