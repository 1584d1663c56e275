/*
 * Answers the update dialog built by AccompanyItemClickHandler.showUpdateDialog: confirming resets
 * the download task with the three update values, and declining records with the current files.
 * The decline path repeats the handler's space and username checks before calling its
 * startRecording, but not its status, storage-mounted or update checks.
 */
package com.pelmezo.ktvdaren.model;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UpdateConfirmCallback implements ConfirmPwDialog.ConfirmPwListener
{

    final AccompanyItemClickHandler owner;
    final AccompanyTrack entity;
    /**
     * Values as passed in: above 0 means an update is pending, and the handler may pass version
     * numbers here rather than flags.
     */
    final int hasSongUpdate;
    final int hasLyricUpdate;
    final int hasAudioUpdate;

    UpdateConfirmCallback(AccompanyItemClickHandler owner,
            AccompanyTrack entity, int hasSongUpdate,
            int hasLyricUpdate, int hasAudioUpdate)
    {
        this.owner = owner;
        this.entity = entity;
        this.hasSongUpdate = hasSongUpdate;
        this.hasLyricUpdate = hasLyricUpdate;
        this.hasAudioUpdate = hasAudioUpdate;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog)
    {
        AccompanyDownloadManager dm = AccompanyDownloadManager.getInstance();
        // Resets the stored task the dialog named; nothing is recorded on this path.
        dm.resetTask(entity, hasSongUpdate, hasLyricUpdate, hasAudioUpdate);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog)
    {
        // A null entity makes declining do nothing.
        if (entity != null)
        {
            double mb = StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB");
            if (mb < 50.0)
            {
                ToastUtils.showShort(owner.context, owner.context
                        .getResources().getString(R.string.record_storage_warning));
                return;
            }

            String username = AccountManager.getInstance()
                    .getCurrentUsername(owner.context);
            if (username == null || "".equals(username))
            {
                ToastUtils.showShort(owner.context, "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置");
                return;
            }

            owner.startRecording(entity);
        }
    }
}
