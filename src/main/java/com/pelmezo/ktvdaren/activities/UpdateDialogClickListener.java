/*
 * Starts a download of url with the given title through the bound service when one is bound, and
 * finishes the dialog either way, so it closes even without a service.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class UpdateDialogClickListener implements View.OnClickListener {
    final VersionUpdateActivityDlg dialog;
    final String url;
    final String title;

    UpdateDialogClickListener(VersionUpdateActivityDlg dialog, String url, String title) {
        this.dialog = dialog;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(final View v) {
        if (dialog.boundService != null) {
            dialog.boundService.startDownloadTask(url, title);
        }
        dialog.finish();
    }
}
