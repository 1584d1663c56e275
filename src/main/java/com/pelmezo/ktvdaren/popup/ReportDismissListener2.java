/*
 * Dismiss listener attached to each report Dialog in showDialog; it keeps a reference to the
 * owning ReportDialog.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.DialogInterface;

class ReportDismissListener2 implements DialogInterface.OnDismissListener {
    final ReportDialog owner;

     ReportDismissListener2(ReportDialog  reportdialog) {
	            owner = reportdialog;
	 }

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
