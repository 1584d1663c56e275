/*
 * Handles both buttons of the song title popup. OK saves the entered text as the activity's
 * songName and rejects a blank title with a toast. Otherwise it dismisses the popup and repeats
 * the SD card, free space and account checks. It then either starts silent recording at once or,
 * when the silent audio file is missing, creates a loading dialog and copies the file on
 * CopySilentMp3Thread, which starts recording when done. Cancel only dismisses the popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Environment;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

// 对话框上按钮点击事件监听器
class TitleDialogClickListener implements View.OnClickListener
{
    final InputSongTitlePopup popup;

    TitleDialogClickListener(InputSongTitlePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.input_song_title_ok: // 确定按钮被点击
                popup.owner.activity.songName = popup.titleEdit.getText().toString();
                // A blank title keeps the popup open so the user can correct it.
                if (MiscUtils.isEmptyString(popup.owner.activity.songName, true))
                {
                    ToastUtils.showShort(popup.owner.activity, "请输入歌曲名称");
                }
                else
                {
                    // The popup is dismissed before the checks, so a failed check leaves only its
                    // toast and the user starts over from the list entry.
                    popup.dismiss();
                    // 检测状态
                    String state = Environment.getExternalStorageState();
                    if (!Environment.MEDIA_MOUNTED.equals(state))
                    {
                        ToastUtils.showShort(popup.owner.activity, "没有找到SD卡");
                        return;
                    }
                    // Continuing needs the available size minus the total size, both in MB, to be
                    // at least 50.
                    if (StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB") < 50.0)
                    {
                        ToastUtils.showShort(popup.owner.activity, popup.owner.activity.getString(R.string.record_storage_warning));
                        return;
                    }
                    // 检测账户
                    String userName = AccountManager.getInstance().getCurrentUsername(popup.owner.activity);
                    if (MiscUtils.isEmptyString(userName, false))
                    {
                        ToastUtils.showShort(popup.owner.activity, "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置");
                        return;
                    }

                    // 检查是否已经有了silent的默认文件
                    if (!StoragePaths.silentAudioV0.exists())
                    {// 没有静音音频，做静音音频的初始化
                        // The dialog is handed to the copy thread, whose result runnables dismiss
                        // it on the main thread.
                        LoadingDialog dialog = LoadingDialog.create(popup.owner.activity);
                        dialog.setMessage("初次清唱，正在准备...");
                        (new CopySilentMp3Thread(this, dialog, userName)).start();
                    }
                    else
                    {
                        // 继续清唱
                        popup.owner.activity.startSilentRecording(userName);
                    }
                }
                break;
            // Cancel discards the entered text without any checks.
            case R.id.input_song_title_cancel:
                popup.dismiss();
                break;
            default:
                break;
        }
    }
}
