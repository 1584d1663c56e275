/*
 * Handler holding a MyViewGroup; its empty handleMessage makes delivered messages do nothing.
 */
package com.pelmezo.ktvdaren.model;

import android.os.Handler;
import android.os.Message;

class MyViewGroupHandler extends Handler {
    final MyViewGroup viewGroup;

    MyViewGroupHandler(MyViewGroup group) {
        this.viewGroup = group;
    }

    @Override
    public void handleMessage(Message msg) {
	}
}
