/*
 * Maps the integer result code of an album or photo operation to a toast for the user. Successful
 * create, edit and delete (codes 2, 5 and 7) also reload the album list through refreshAlbumList.
 * Some codes also send empty messages 13 and 30 to BroadCastServer.handler. Codes with no case,
 * such as 0, are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AlbumOperationResultListener implements CommonPopupWindow.OnDisposeListener {

    final PhotoAlbumAllActivity2 activity;

    AlbumOperationResultListener(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDispose(final int code) {
        switch (code) {
            case -1:
                ToastUtils.showShort(activity, "网络错误，请求失败");
                break;
            case 1:
                ToastUtils.showShort(activity, "相册创建失败");
                break;
            case 16:
                ToastUtils.showShort(activity, "此相册名已存在");
                break;
            // Success codes 2, 5 and 7 reload the list so the change shows at once.
            case 2:
                ToastUtils.showShort(activity, "相册创建成功");
                activity.refreshAlbumList();
                break;
            case 3:
                ToastUtils.showShort(activity, "超过相册创建的数量");
                break;
            case 4:
                ToastUtils.showShort(activity, "相册编辑失败");
                break;
            case 5:
                ToastUtils.showShort(activity, "相册编辑成功");
                activity.refreshAlbumList();
                break;
            // This failure code still sends both messages 13 and 30, the same pair that code 11
            // sends.
            case 6:
                ToastUtils.showShort(activity, "相册删除失败");
                BroadCastServer.handler.sendEmptyMessage(13);
                BroadCastServer.handler.sendEmptyMessage(30);
                break;
            // Sends only message 30 before reloading the list.
            case 7:
                ToastUtils.showShort(activity, "相册删除成功");
                BroadCastServer.handler.sendEmptyMessage(30);
                activity.refreshAlbumList();
                break;
            case 8:
                ToastUtils.showShort(activity, "图片移动失败");
                break;
            // Code 9 sends only message 13.
            case 9:
                ToastUtils.showShort(activity, "图片移送成功");
                BroadCastServer.handler.sendEmptyMessage(13);
                break;
            case 10:
                ToastUtils.showShort(activity, "图片删除失败");
                break;
            case 11:
                ToastUtils.showShort(activity, "图片删除成功");
                BroadCastServer.handler.sendEmptyMessage(13);
                BroadCastServer.handler.sendEmptyMessage(30);
                break;
            case 17:
                ToastUtils.showShort(activity, "转载成功");
                break;
            case 18:
                ToastUtils.showShort(activity, "转载失败");
                break;
            case 12:
                ToastUtils.showShort(activity, "主题图片设置失败");
                break;
            case 13:
                ToastUtils.showShort(activity, "主题图片设置成功");
                break;
            case 14:
                ToastUtils.showShort(activity, "头像设置失败");
                break;
            case 15:
                ToastUtils.showShort(activity, "头像设置成功");
                break;
            // Unlisted codes show nothing.
            default:
                break;
        }
    }
}
