/*
 * Confirm handler for the update dialog. It passes the URL to the bound service's
 * handleDownloadResult when a service is bound, then always finishes the dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class UpdateConfirmListener implements View.OnClickListener {
    final VersionUpdateActivityDlg dialog;
    final String url;

    UpdateConfirmListener(VersionUpdateActivityDlg dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(final View v) {
        if (dialog.boundService != null) {
            dialog.boundService.handleDownloadResult(url);
        }
        dialog.finish();
    }
}
