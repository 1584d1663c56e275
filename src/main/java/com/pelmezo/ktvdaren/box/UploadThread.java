/*
 * Makes the upload request through the callback adapter on a worker thread and posts one result
 * runnable to the main handler. handleEvent gets the song's order and note, the target's title,
 * the upload type, a new UpyunUploader and a one-element array whose first slot is read as a
 * result code when it returns false.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.model.song.SongRank;

class UploadThread extends Thread {
	final ThunderBoxLKYiLuTabActivity activity;
	final CallbackAdapter uploader;
	final SongRank song;
	final Song target;
	final int uploadType;

	UploadThread(ThunderBoxLKYiLuTabActivity activity,
			CallbackAdapter uploader, SongRank song, Song target,
			int uploadType) {
		this.activity = activity;
		this.uploader = uploader;
		this.song = song;
		this.target = target;
		this.uploadType = uploadType;
	}

	@Override
	public void run() {
		final int[] n = new int[1];
		if (!uploader.handleEvent(song.getOrder(), song.getNote(),
				target.getTitle(), uploadType, new UpyunUploader(), n)) {
			// Codes map to runnables: 1 FileMissing, 0 UploadBusy, -1 UploadRebind, -4
			// UploadRequestFailed, any other UploadFailed; for example n[0] = -4 posts
			// UploadRequestFailedRunnable.
			switch (n[0]) {
			default:
				CacheImageUtil.getMainHandler().post(new UploadFailedRunnable(this));
				break;
			case 1:
				CacheImageUtil.getMainHandler().post(new FileMissingRunnable(this));
				break;
			case 0:
				CacheImageUtil.getMainHandler().post(new UploadBusyRunnable(this));
				break;
			case -1:
				CacheImageUtil.getMainHandler().post(new UploadRebindRunnable(this));
				break;
			case -4:
				CacheImageUtil.getMainHandler().post(new UploadRequestFailedRunnable(this));
				break;
			}
		} else {
			CacheImageUtil.getMainHandler().post(new UploadSuccessRunnable(this));
		}
	}
}
