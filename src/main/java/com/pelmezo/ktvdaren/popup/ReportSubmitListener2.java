/*
 * Submit handler for the report dialog. It checks that the user is logged in, joins the ticked
 * reasons and any typed text into the owner's reason, and sends it with a ReportCallback.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ReportSubmitListener2 implements android.view.View.OnClickListener{
    final EditText reasonInput;
    final ReportDialog owner;
    final Dialog dialog;

     ReportSubmitListener2(ReportDialog  reportDialog, EditText editText, Dialog dialog) {
	            owner = reportDialog;
			reasonInput = editText;
			this.dialog = dialog;
	 }


	@Override
	public void onClick(View v) {
		
		if (owner.userId == 0) {
			ToastUtils.showShort(owner.context, "请先登录再举报");
			return;
		}

		String otherReason = reasonInput.getText().toString().trim();
		owner.reason = "";
		// Each ticked label is followed by a comma, so 恶意攻击 and 辱骂 give "恶意攻击,辱骂,".
		for (int i=0; i<owner.buildReportItems.size(); i++) {
			if (owner.buildReportItems.get(i).get("state").toString().equals("true")) {
				owner.reason += (owner.buildReportItems.get(i).get("text").toString() + ",");
			}
		}

		// With no typed text the trailing comma is dropped; typed text is appended after it
		// instead, giving "恶意攻击,辱骂,其他". Nothing ticked and nothing typed stops here with a toast.
		if (otherReason.equals("")) {
			if (owner.reason.length() > 0) {
				owner.reason = owner.reason.substring(0, owner.reason.length()-1);
			} else {
				ToastUtils.showShort(owner.context, "举报内容不能为空");
				return;
			}
		} else {
			owner.reason += otherReason;
		}
		
		(new ReportCallback(this, ApiRequests.insertReportInfo(owner.userId, owner.targetId, owner.reason))).dispatch(this.getClass().getName());
	}
}
