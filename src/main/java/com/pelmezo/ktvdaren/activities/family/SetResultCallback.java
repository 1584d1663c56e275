/*
 * Request callback that reads the tagResult element of the reply. "0" shows a success toast, and
 * anything else, including a missing tag, shows a failure toast. The loading dialog is dismissed
 * both after a reply and on error.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SetResultCallback extends ApiRequest {
	
	final FamilyAlbumAty activity;

	SetResultCallback(FamilyAlbumAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		int start = result.indexOf("<tagResult>");
		int end = result.lastIndexOf("</tagResult>");
		// 11 is the length of "<tagResult>"; a reply with no tag becomes the empty string.
		result = (start < 0 || end < start + 11) ? "" : result.substring(start + 11, end);
		if (result.equals("0")) {
			ToastUtils.showShort(activity.getBaseContext(),"设置成功");
		}else {
			ToastUtils.showShort(activity.getBaseContext(),"设置失败");
		}
		activity.loadingDialog.forceDismiss();
	}

	@Override
	public void onError(VolleyError error) {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.forceDismiss();
		}
	}
	
}
