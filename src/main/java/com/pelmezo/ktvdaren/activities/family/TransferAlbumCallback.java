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
		// Assumes the reply contains a tagResult element; if it is missing, start is -1 and
		// substring throws.
		int start = result.indexOf("<tagResult>");
		int end = result.lastIndexOf("</tagResult>");
		// 11 为 "<tagResult>" 的长度
		result = result.substring(start + 11, end);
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
	 * Errors are ignored, so the loading dialog stays open.
	 */
	@Override
	public void onError(VolleyError error) {
	}
	
}
