/*
 * Posted at the start of a dissolve to show a progress popup and lock the screen controls.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class ShowDissolveDialogTask implements Runnable {
    final DissolveFamilyTask task;

    ShowDissolveDialogTask(DissolveFamilyTask dissolveFamilyTask) {
        this.task = dissolveFamilyTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        // An earlier loader is dismissed before it is replaced, so only one stays on screen. The
        // dissolve button then stops taking taps while blankView catches them; the reset tasks
        // reverse both.
        if (this.task.owner.loader != null) {
            this.task.owner.loader.forceDismiss();
        }
        this.task.owner.loader = new CommonPopupWindow(this.task.owner);
        this.task.owner.loader.showFor("家族解散中，请稍后！", 0, 0, false, null);
        this.task.owner.loader.showNow();
        this.task.owner.blankView.setClickable(true);
        this.task.owner.dissolveButton.setClickable(false);
    }
}
