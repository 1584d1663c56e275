/*
 * Request callback for setting a family theme image. It maps the tagResult code in the reply to a
 * toast, and "0" also sends message 30 to BroadCastServer's handler. Codes "1" to "3" each have
 * their own failure toast. The loading dialog is dismissed after a reply and on error.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ThemeImageSetCallback extends ApiRequest {
	
	final FamilyAlbumAty activity;

	ThemeImageSetCallback(FamilyAlbumAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
	public void onError(VolleyError error) {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.forceDismiss();
		}
	}

	@Override
	public void onSuccess(String result) {
		int start = result.indexOf("<tagResult>");
		int end = result.lastIndexOf("</tagResult>");
		// A missing tag yields "", which matches no branch, so only the dialog is dismissed.
		result = (start < 0 || end < start + 11) ? "" : result.substring(start + 11, end);
		if (result.equals("0")) {
			ToastUtils.showShort(activity.getBaseContext(), "设置成功");
			BroadCastServer.handler
					.sendEmptyMessage(30);
		} else if (result.equals("1")) {
			ToastUtils.showShort(activity.getBaseContext(), "设置失败");
		} else if (result.equals("2")) {
			ToastUtils.showShort(activity.getBaseContext(), "家族主题图片总数已达到上限5张");
		} else if (result.equals("3")) {
			ToastUtils.showShort(activity.getBaseContext(), "此图片已经是家族主题图片，请重新选择一张");
		}
		activity.loadingDialog.forceDismiss();
	}

}
