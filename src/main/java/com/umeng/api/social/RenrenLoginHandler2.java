/*
 * Saves a successful RENR login in the "SNS" preferences: the "uid" and "accesstoken" bundle
 * values are written and the stored nickname is cleared. It needs ShareConfig.appContext set
 * before onComplete is called. A failure only prints its stack trace.
 */
package com.umeng.api.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.api.exception.ShareException;
import com.umeng.api.share.ShareService;

class RenrenLoginHandler2 implements ShareService.AuthListener {

    @Override
    public void onComplete(Bundle values, ShareService.Platform platform) {
        String uid = values.getString("uid");
        SharedPreferences settings = ShareConfig.appContext.getSharedPreferences("SNS", Context.MODE_PRIVATE);
        // Three separate commits rather than one batched edit.
        settings.edit().putString("renr_uid", uid).commit();
        settings.edit().putString("renr_token", values.getString("accesstoken")).commit();
        settings.edit().putString("renr_nick", null).commit();
    }

    @Override
    public void onError(ShareException e, ShareService.Platform platform) {
        e.printStackTrace();
    }

}
