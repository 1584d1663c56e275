/*
 * Handles the server reply to a report submission. It reads a result code out of the XML-like
 * reply and shows a toast for codes 1, 0 and -1. It clears the shared reason for those codes, for
 * a null reply and on error.
 */
package com.pelmezo.ktvdaren.popup;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ReportCallback extends ApiRequest {

	final ReportSubmitListener2 owner;
	
	ReportCallback(ReportSubmitListener2 listener,
			RequestSpec requestSpec) {
		super(requestSpec);
		owner = listener;
	}

	@Override
	public void onSuccess(String result) {
		if(result!=null){
			// The offset 11 is the length of "<tagResult>", so "<tagResult>1</tagResult>" yields
			// "1".
			String code = result.substring(result.indexOf("<tagResult>")+11, result.indexOf("</tagResult>"));
			if(code.equals("1")){
				ToastUtils.showShort(owner.owner.context, "举报成功");
				owner.owner.reason = "";
				// Only a success closes the report dialog.
				owner.dialog.dismiss();
			}else if(code.equals("0")){
				owner.owner.reason = "";
				ToastUtils.showShort(owner.owner.context, "举报失败");
			}else if(code.equals("-1")){
				owner.owner.reason = "";
				ToastUtils.showShort(owner.owner.context, "请先登录再举报");
			}
		}else{
			owner.owner.reason = "";
		}
	}

	@Override
	public void onError(VolleyError error) {
		owner.owner.reason = "";
	}

}
