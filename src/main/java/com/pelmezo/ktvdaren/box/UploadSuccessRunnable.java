/*
 * Posted by UploadThread when handleEvent succeeds; it shows a toast, records the song's note and
 * the target's title on the current STBSession, and clears the upload progress dialog.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UploadSuccessRunnable implements Runnable {
	final UploadThread parent;

	UploadSuccessRunnable(UploadThread thread) {
		this.parent = thread;
	}

	@Override
	public void run() {
		ToastUtils.showShort(parent.activity, "开始上传!");
		STBSession playback = STBSession.getInstance();
		// Without an STBSession the names are not recorded, but the dialog is still cleared.
		if (playback != null) {
			playback.setUploadSongName(parent.song.getNote());
			playback.setPendingName(parent.target.getTitle());
		}
		if (parent.activity.uploadProgressDialog != null) {
			parent.activity.uploadProgressDialog.dismiss();
			parent.activity.uploadProgressDialog = null;
		}
	}
}
