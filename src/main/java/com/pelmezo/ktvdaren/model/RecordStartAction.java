/*
 * Handles the two buttons of a ConfirmPwDialog for an accompaniment track. The positive button
 * resets the track's download task with the given start and end times and flags. The negative
 * button starts recording through the owning SongActionClickListener, after a storage check and a
 * check that a current username exists.
 */
package com.pelmezo.ktvdaren.model;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RecordStartAction implements ConfirmPwDialog.ConfirmPwListener {
    final SongActionClickListener owner;
    final AccompanyTrack track;
    final int startMs, endMs;
    final int flags;

    RecordStartAction(SongActionClickListener owner, AccompanyTrack track, int startMs, int endMs, int flags) {
        this.owner = owner;
        this.track = track;
        this.startMs = startMs;
        this.endMs = endMs;
        this.flags = flags;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        AccompanyDownloadManager.getInstance().resetTask(track, startMs, endMs, flags);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        // A null track makes the negative button do nothing.
        if(null != track) {
            // Sizes are read in megabytes. When available minus total comes out below 50, the
            // storage warning toast is shown and recording does not start.
            if(StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB") < 50) {
                ToastUtils.showShort(owner.context, owner.context.getResources().getString(R.string.record_storage_warning));
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                String curUserName = accountManager.getCurrentUsername(owner.context);
                // A null or empty current username shows a toast instead of recording.
                if (null != curUserName && !("").equals(curUserName)) {
                    owner.startRecording(owner.context, track);
                } else {
                    ToastUtils.showShort(owner.context, "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置");
                }
            }
        }
    }
}
