/*
 * Posted by UploadThread for any failure code it does not map elsewhere: shows a retry-later toast
 * and dismisses and clears the upload progress dialog.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UploadFailedRunnable implements Runnable {
	final UploadThread parent;

	UploadFailedRunnable(UploadThread thread) {
		this.parent = thread;
	}

	@Override
	public void run() {
		ToastUtils.showShort(parent.activity, "请求上传失败，请稍候再试");
		if (parent.activity.uploadProgressDialog != null) {
			parent.activity.uploadProgressDialog.dismiss();
			parent.activity.uploadProgressDialog = null;
		}
	}
}
