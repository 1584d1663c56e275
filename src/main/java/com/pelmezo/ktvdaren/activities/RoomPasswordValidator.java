/*
 * Checks the password typed for a locked live room against room.getRoompwd() and starts the room
 * on a match. Each method returns its answer to VerifyPopup: the positive click returns true only
 * on a match, and the negative click always returns true.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;

import com.pelmezo.ktvdaren.popup.VerifyPopup;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

class RoomPasswordValidator implements VerifyPopup.VerifyListener
{
    final NewKongJianTabAty activity;
    final LiveHomeEntity room;

    RoomPasswordValidator(NewKongJianTabAty aty, LiveHomeEntity entity) {
        activity = aty;
        room = entity;
    }

    @Override
    public boolean onPositiveClick(CharSequence password) {
        boolean retval = false;
        // Empty input shows a prompt and returns false without comparing.
        if (TextUtils.isEmpty(password.toString()))
            activity.showMessage("请输入房间密码");
        else if (room.getRoompwd().equals(password.toString())) {
            activity.startLiveRoom(room);
            retval = true;
        } else {
            activity.showMessage("密码不正确!");
        }
        return retval;
    }

    @Override
    public boolean onNegativeClick(CharSequence password) {
        return true;
    }
}
