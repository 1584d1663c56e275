/*
 * Copies the bundled silent.mp3 asset to the silent audio path on a background thread, then
 * reports back on the main thread through CacheImageUtil's main handler. InitFailedRunnable is
 * posted on an I/O error and InitSuccessRunnable otherwise. Both runnables dismiss the given
 * loading dialog and reach songTitle and the activity through this thread's final fields, so those
 * are fixed at construction.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// 复制静音Mp3到SD卡上
class CopySilentMp3Thread extends Thread
{
    final TitleDialogClickListener listener;
    final LoadingDialog progressDialog;
    final String songTitle;

    CopySilentMp3Thread(TitleDialogClickListener listener, LoadingDialog progressDialog, String songTitle)
    {
        this.listener = listener;
        this.progressDialog = progressDialog;
        this.songTitle = songTitle;
    }

    @Override
    public void run()
    {
        // 初始化的样例音频到SD卡上
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
            // The activity is reached through the click listener, its popup and the popup's owner.
            inputStream = listener.popup.owner.activity.getAssets().open("silent.mp3");
            outputStream = new FileOutputStream(StoragePaths.silentAudioV0);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, ending the loop; each chunk of up to 1024 bytes is
            // written as read.
            while ((read = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Returning here keeps the success runnable from being posted after a failure.
            CacheImageUtil.getMainHandler().post(new InitFailedRunnable(this));
            return;
        }
        finally
        {
            // The finally block runs before the success post below, so both streams are closed
            // first.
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
        // Posted only after the streams are closed, so recording starts from a fully written file.
        CacheImageUtil.getMainHandler().post(new InitSuccessRunnable(this));
    }
}
