/*
 * Runs on the main thread after the silent audio copy fails: dismisses the loading dialog and
 * shows a toast asking the user to check the SD card.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class InitFailedRunnable implements Runnable
{
    final CopySilentMp3Thread thread;

    InitFailedRunnable(CopySilentMp3Thread thread)
    {
        this.thread = thread;
    }

    @Override
    public void run()
    {
        thread.progressDialog.dismiss();
        ToastUtils.showShort(thread.listener.popup.owner.activity, "初始化失败，请检查SD卡");
    }
}
