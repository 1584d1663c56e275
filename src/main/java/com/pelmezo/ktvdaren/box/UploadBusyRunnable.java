/*
 * Posted by UploadThread for result code 0: shows a busy toast and dismisses and clears the
 * activity's upload progress dialog if one is open.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UploadBusyRunnable implements Runnable {
	final UploadThread parent;

	UploadBusyRunnable(UploadThread thread) {
		this.parent = thread;
	}

	@Override
	public void run() {
		ToastUtils.showShort(parent.activity, "正在上传文件，请稍候再试");
		if (parent.activity.uploadProgressDialog != null) {
			parent.activity.uploadProgressDialog.dismiss();
			parent.activity.uploadProgressDialog = null;
		}
	}
}
