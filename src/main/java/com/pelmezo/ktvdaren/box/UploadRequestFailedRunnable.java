/*
 * Posted by UploadThread for result code -4: asks the user to check the network and dismisses and
 * clears the upload progress dialog if one is open.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UploadRequestFailedRunnable implements Runnable {
	final UploadThread parent;

	UploadRequestFailedRunnable(UploadThread thread) {
		this.parent = thread;
	}

	@Override
	public void run() {
		ToastUtils.showShort(parent.activity, "请求上传失败,请检查网络");
		if (parent.activity.uploadProgressDialog != null) {
			parent.activity.uploadProgressDialog.dismiss();
			parent.activity.uploadProgressDialog = null;
		}
	}
}
