/*
 * Click handler for the report dialog's cancel button; it just dismisses the Dialog it was built
 * with.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.view.View;

class ReportCancelListener2 implements android.view.View.OnClickListener{   
    final Dialog dialog;
    final ReportDialog owner;
	
     ReportCancelListener2(ReportDialog  reportDialog, Dialog dialog) {
    	 owner = reportDialog;
    	 this.dialog = dialog;
	 }


	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}		
}
