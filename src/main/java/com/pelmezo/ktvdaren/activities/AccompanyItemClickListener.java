/*
 * Routes taps on the activity's accompaniment list. In edit mode a tap toggles the tapped row's
 * selection. Otherwise the header position decides among opening the local accompaniment screen,
 * the ten-minute a cappella entry, or the base handler's item handling. The a cappella entry works
 * in one of two ways: it copies the bundled silent.mp3 asset to the silent audio path and finishes
 * picking at once, or, after SD card, free space and account checks, it shows InputSongTitlePopup
 * to ask for a song title. The owning YidianTabActivity supplies and receives all state used here:
 * editMode, listView, target and the track selection.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyItemClickHandler;
import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdaren.activities.live.PickingManager;
import com.pelmezo.ktvdaren.util.ScreenUtil2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 带入上下文环境，用于处理item click事件
 */
class AccompanyItemClickListener extends AccompanyItemClickHandler
{
    /**
     * Owning activity. Its list, mode flags and selection are read and changed here, and it also
     * serves as the Context for toasts, assets and intents.
     */
    final YidianTabActivity activity;

    AccompanyItemClickListener(YidianTabActivity yidianTabActivity, Context context, int mode)
    {
        super(context, mode);
        activity = yidianTabActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if(activity.editMode){
            // 多选模式下切换选中状态
            View childView=activity.listView.getChildAt(position - activity.listView.getFirstVisiblePosition());
            if(childView!=null){
                if( childView instanceof NewAccompanyItemView){
                    NewAccompanyItemView accItemView=(NewAccompanyItemView)childView;
                    AccompanyTrack entity = accItemView.getAccompanyEntity();

                    // The current selection for the track is read from the activity, and its
                    // inverse is written to both the activity's selection and the row's display,
                    // keeping the two in step.
                    boolean isSelected=activity.matches(entity);
                    activity.setTrackSelected(entity, !isSelected);
                    accItemView.setAccompanySelected(!isSelected);
                }
            }
            // Edit mode consumes the tap, so none of the header or item handling below runs.
            return;
        }

        // The last two headers are fixed entries; list items begin after them.
        int items = activity.listView.getHeaderViewsCount();
        // With three headers, for instance, position 1 opens local accompaniment and position 2
        // the a cappella entry.
        if (position == items - 2) // 点击的是本地伴奏
        {
            // When target is 1, local accompaniment is refused.
            if (activity.target == 1)
            {
                ToastUtils.showShort(activity, "对不起，此功能暂不支持使用本地伴奏！");
                return;
            }
            Intent intent = new Intent(activity, LocalAccompanyActivity.class);
            activity.startActivity(intent);
        }
        else if (position == items - 1) // 清唱十分钟
        {
            // When target is 1, the silent audio file is prepared and the picking flow
            // finishes immediately, with no song title dialog.
            if (activity.target == 1)
            {
                // 以下逻辑代码将加载静音音频到静音音频的默认路径下
                if (!StoragePaths.silentAudioV0.exists())
                {
                    // The copy runs only when the silent file is missing, so later taps reuse it.
                    // Here it runs on the UI thread, unlike the copy in CopySilentMp3Thread.
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try
                    {
                        inputStream = activity.getAssets().open("silent.mp3");
                        outputStream = new FileOutputStream(StoragePaths.silentAudioV0);
                        byte[] buffer = new byte[1024];
                        int read;
                        // read returns -1 at end of stream, which ends the loop; chunks of up to
                        // 1024 bytes are written as they are read.
                        while ((read = inputStream.read(buffer)) > 0)
                        {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        activity.showToast("初始化失败");
                        // A failed copy returns before picking finishes, so no track is handed on.
                        return;
                    }
                    finally
                    {
                        // Each stream is closed in its own try, so a failing close of one still
                        // lets the other be closed.
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null)
                        {
                            try
                            {
                                outputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The track handed to PickingManager carries a fixed accompaniment id and the a
                // cappella caption, not anything taken from the list.
                AccompanyTrack track = new AccompanyTrack();
                track.setBzId(31497);
                track.setCaption("清唱十分钟");
                PickingManager.finishPicking(track);
            }
            else
            {
                // These checks run before the title dialog opens; TitleDialogClickListener repeats
                // them after a title is confirmed.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    ToastUtils.showShort(activity, "没有找到SD卡");
                    return;
                }

                // Continuing needs the available size minus the total size, both in MB, to be at
                // least 50.
                if (StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB") < 50.0)
                {
                    ToastUtils.showShort(activity, activity.getString(R.string.record_storage_warning));
                    return;
                }

                String userName = AccountManager.getInstance().getCurrentUsername(activity);
                if (MiscUtils.isEmptyString(userName, false))
                {
                    ToastUtils.showShort(activity, "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置");
                    return;
                }

                // 弹出对话框，输入歌曲名称
                LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.input_song_title_popupwindow, null);
                // IgnoreTouchListener reports touches on the popup's root layout as handled.
                layout.setOnTouchListener(new IgnoreTouchListener(this));
                // The popup spans the width less 20 dp on each side, is as tall as its content and
                // is centred.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                params.leftMargin = ScreenUtil2.dpToPx(activity, 20);
                params.rightMargin = ScreenUtil2.dpToPx(activity, 20);
                // No exit animation is given. Showing against the decor view at the centre places
                // the popup in the middle of the whole window.
                final InputSongTitlePopup popup = new InputSongTitlePopup(this, activity, layout, params, AnimationUtils.loadAnimation(activity, R.anim.scale_in), null);
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
        else
        {
            // The base handler receives positions counted from the first list item.
            super.onItemClick(adapterView, view, position - items, id);
        }
    }
}
