/*
 * Name entry popup for renaming a family. It sets a title, a hint and maxBytes of 30, checks the
 * entry, and runs the rename on a new thread.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.GroupNamePopup;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RenameFamilyDialog extends GroupNamePopup {
    final FamilyDissolveManageAty.FamilyMenuClickListener menuListener;

    RenameFamilyDialog(FamilyDissolveManageAty.FamilyMenuClickListener familyMenuClickListener, Context context) {
        super(context);
        this.menuListener = familyMenuClickListener;
    }

    @Override // com.pelmezo.ktvdaren.popup.GroupNamePopup
    public void onInit() {
        this.maxBytes = 30;
        this.titleView.setText("请输入家族名称");
        this.nameEdit.setHint("家族名称");
    }

    @Override // com.pelmezo.ktvdaren.popup.GroupNamePopup
    public void onSubmit(String str) {
        // The pending family id is checked before the name, so a missing id reports failure even
        // when the name is empty. After a valid submit the popup stays open, and
        // UpdateFamilyNameTask dismisses it only after success.
        if (FamilyDissolveManageAty.pendingFamilyId == null) {
            ToastUtils.showShort(this.menuListener.activity.getBaseContext(), "家族名称修改失败");
        } else if (str == null || "".equals(str)) {
            ToastUtils.showShort(this.menuListener.activity, "家族名称不能为空");
        } else {
            new Thread(new RenameFamilyTask(this, str)).start();
        }
    }

    @Override // com.pelmezo.ktvdaren.popup.GroupNamePopup
    public void onCancel() {
        dismiss();
    }
}
