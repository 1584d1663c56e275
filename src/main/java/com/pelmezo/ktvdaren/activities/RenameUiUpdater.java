/*
 * Runs on the activity handler after a successful rename; it copies sessionTitle into
 * groupNameView and dismisses the name popup.
 */
package com.pelmezo.ktvdaren.activities;

class RenameUiUpdater implements Runnable {
    final GroupRenameTask parent;

    RenameUiUpdater(GroupRenameTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.activity.activity.groupNameView.setText(parent.parent.activity.activity.sessionTitle);
        parent.parent.dismiss();
    }
}
