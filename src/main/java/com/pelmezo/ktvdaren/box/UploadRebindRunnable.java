/*
 * Posted by UploadThread for result code -1: asks the user to bind again and dismisses and clears
 * the upload progress dialog if one is open.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UploadRebindRunnable implements Runnable {
	final UploadThread parent;

	UploadRebindRunnable(UploadThread thread) {
		this.parent = thread;
	}

	@Override
	public void run() {
		ToastUtils.showShort(parent.activity, "请求上传失败，请重新绑定");
		if (parent.activity.uploadProgressDialog != null) {
			parent.activity.uploadProgressDialog.dismiss();
			parent.activity.uploadProgressDialog = null;
		}
	}
}
