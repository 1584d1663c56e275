/*
 * Posted to the main handler by UploadThread for result code 1; shows a toast and dismisses and
 * clears the activity's upload progress dialog if one is open.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FileMissingRunnable implements Runnable {
	final UploadThread parent;

	FileMissingRunnable(UploadThread thread) {
		this.parent = thread;
	}

	@Override
	public void run() {
		ToastUtils.showShort(parent.activity, "文件不存在");
		if (parent.activity.uploadProgressDialog != null) {
			parent.activity.uploadProgressDialog.dismiss();
			parent.activity.uploadProgressDialog = null;
		}
	}
}
