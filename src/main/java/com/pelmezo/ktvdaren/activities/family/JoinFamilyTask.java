/*
 * Apply popup for joining a family. onApply creates and shows a progress popup on the group,
 * registered with JoinFamilyApplyListener, and only then starts JoinFamilyRunnable on a new
 * thread. The dialog must be stored in progressDialog before the thread starts, because the
 * runnable dismisses it through that field.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.FamilyApplyPopup;

class JoinFamilyTask extends FamilyApplyPopup {

    final FamilyJoinResultListener owner;

    JoinFamilyTask(FamilyJoinResultListener listener, Context context) {
        super(context);
        this.owner = listener;
    }

    @Override
    public void onApply() {
        owner.owner.group.progressDialog = new CommonPopupWindow(owner.owner.group);
        owner.owner.group.progressDialog
                .showFor("正在发送加入该家族的申请，请稍后！", 500, 0,
                        false, new JoinFamilyApplyListener(this));
        if (null != owner.owner.group.progressDialog) {
            owner.owner.group.progressDialog.showNow();
        }
        new Thread(new JoinFamilyRunnable(this)).start();
    }

}
