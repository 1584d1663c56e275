package com.pelmezo.ktvdaren.activities.family;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Handles the reply to an album transfer request.
 */
class TransferAlbumCallback extends ApiRequest {
	
	final FamilyAlbumAty activity;

	TransferAlbumCallback(FamilyAlbumAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		// A reply without the tagResult element reads as an empty, failed result.
		int start = result.indexOf("<tagResult>");
		int end = result.lastIndexOf("</tagResult>");
		// 11 为 "<tagResult>" 的长度
		result = (start < 0 || end < start + 11) ? "" : result.substring(start + 11, end);
		// Result "0" means success: refresh the list and send broadcast messages 13 and 30.
		if (result.equals("0")) {
			ToastUtils.showShort(activity.getBaseContext(),"转载成功");
			activity.refreshAlbumList();
			BroadCastServer.handler
			.sendEmptyMessage(13);
			
			BroadCastServer.handler.sendEmptyMessage(30);
		}
		
		if (activity.loadingDialog != null) {
			activity.loadingDialog.forceDismiss();
		}

	}

	/**
	 * On error, dismisses the loading dialog; ApiRequest.deliverError has already shown the
	 * failure toast.
	 */
	@Override
	public void onError(VolleyError error) {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.forceDismiss();
		}
	}
	
}
