/*
 * Click handler for a confirmation dialog in NewKongJianTabAty. Every click closes and forgets the
 * activity's actionDialog, and only the positive button goes on to call removeBlacklist with the
 * four values captured at construction.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;

class ConfirmClickListener implements View.OnClickListener
{
    final NewKongJianTabAty activity;
    final int typeCode;
    final int intValue;
    final int extraValue;
    final ChorusDetail room;

    ConfirmClickListener(NewKongJianTabAty aty, int code, int value, int extra, ChorusDetail detail) {
        activity = aty;
        typeCode = code;
        intValue = value;
        extraValue = extra;
        room = detail;
    }

    @Override
    public void onClick(View v) {
        if (activity.actionDialog != null)
            activity.actionDialog.dismiss();
        // Cleared even when it was already null, so the next dialog starts from an empty
        // reference.
        activity.actionDialog = null;

        switch (v.getId()) {
            case R.id.btn_positive:
                activity.removeBlacklist(typeCode, intValue, extraValue, room);
                break;
            default:
                break;
        }
    }
}
