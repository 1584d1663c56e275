/*
 * Click handler that closes the version update dialog by finishing its activity, whichever view it
 * is attached to.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final VersionUpdateActivityDlg dialog;

    DismissDialogListener(VersionUpdateActivityDlg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
