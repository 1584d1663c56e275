/*
 * Posted to the main thread by UnbindThread when unbinding ends. It dismisses the progress dialog
 * and finishes the hosting activity if the popup's context is one.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Activity;

class UnbindDoneRunnable implements Runnable {
    final UnbindThread thread;

    UnbindDoneRunnable(UnbindThread unbindThread)
    {
        super();
        thread = unbindThread;
    }

    public void run()
    {
        thread.popup.progressDialog.dismiss();
        if(thread.popup.context instanceof Activity)
            ((Activity)thread.popup.context).finish();
    }
}
