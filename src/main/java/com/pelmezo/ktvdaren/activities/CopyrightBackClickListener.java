package com.pelmezo.ktvdaren.activities;

import android.view.View;

class CopyrightBackClickListener implements View.OnClickListener {

    final MoreCopyrightActivity activity;

    CopyrightBackClickListener(MoreCopyrightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }


}
