/*
 * Input popup for a family name. Submitting passes the text to CreateFamilyRunnable on a new
 * thread, so createGroup runs off the thread that calls onSubmit.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.FamilyCreatePopup;

/**
 * 创建家族的输入弹窗
 */
class CreateFamilyTask extends FamilyCreatePopup {

    final FamiliesAty.ClickHandler owner;

    CreateFamilyTask(FamiliesAty.ClickHandler listener, Context context, boolean outsideTouchalbe) {
        super(context, outsideTouchalbe);
        this.owner = listener;
    }

    @Override
    public void onSubmit(String content) {
        new Thread(new CreateFamilyRunnable(this, content)).start();
    }
}
