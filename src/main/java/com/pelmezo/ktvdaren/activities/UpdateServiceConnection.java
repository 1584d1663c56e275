/*
 * Tracks the update dialog's binding to the resident service: the binder is cast and stored in
 * boundService on connect and cleared on disconnect. The update click listeners check boundService
 * for null, so a click before the connection completes, or after it drops, only closes the dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;

class UpdateServiceConnection implements ServiceConnection {
    final VersionUpdateActivityDlg dialog;

    UpdateServiceConnection(VersionUpdateActivityDlg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("VersionUpdateActivityDlgLOG", "更新版本时后台驻留服务解除绑定");
        dialog.boundService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("VersionUpdateActivityDlgLOG", "更新版本时后台驻留服务绑定");
        dialog.boundService = (KtvdarenResidentServer.ServiceBinder) service;
    }
}
