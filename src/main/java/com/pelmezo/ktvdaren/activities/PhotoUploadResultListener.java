/*
 * Acts on the code an upload popup reports when it is disposed. On -5 it sends BroadCastServer
 * messages 13 and then 30. On -1 it shows a network-failure toast, and every other code does
 * nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class PhotoUploadResultListener implements CommonPopupWindow.OnDisposeListener {

    final BasicPhotoActivity activity;

    PhotoUploadResultListener(BasicPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDispose(int result) {
        switch (result) {
            case -5:
                //上传照片成功
                BroadCastServer.handler.sendEmptyMessage(13);
                BroadCastServer.handler.sendEmptyMessage(30);
                break;
            case -1:
                //上传失败
                ToastUtils.showShort(activity.getBaseContext(), "亲，网络不给力，上传失败！");
                break;
        }
    }
}
