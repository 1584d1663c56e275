/*
 * Click handler for the account list's add row: it records a Umeng analytics event, then starts
 * LoginEntryActivity from the adapter's activity.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.activities.LoginEntryActivity;

class AddAccountClickListener implements View.OnClickListener {

    /**
     * Gives access to the activity that is used both as the analytics context and as the Intent
     * source.
     */
    final ManageUserAccountAdapter adapter;

    public AddAccountClickListener(ManageUserAccountAdapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public void onClick(View v) {
        com.umeng.analytics.MobclickAgent.onEvent(adapter.activity, "USERACCOUNT_ADD");
        Intent addintent = new Intent(adapter.activity,
                LoginEntryActivity.class);
        adapter.activity.startActivity(addintent);
    }
}
