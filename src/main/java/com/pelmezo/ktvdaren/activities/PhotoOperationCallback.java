/*
 * Shows a toast for each loading-dialog result code. After a delete (3) or a move (4), it lowers
 * photoCount and rewrites the title.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class PhotoOperationCallback implements CommonPopupWindow.OnDisposeListener {

	final NewPhotoAlbumActivity activity;

	PhotoOperationCallback(NewPhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDispose(int result) {
		switch (result) {
		case 3:
			ToastUtils.showShort(activity, "删除图片成功");
			// For example, with currentItem 0 and photoCount 5, the title becomes " 1 /  4",
			// because %2d pads each number to two characters.
			activity.photoCount--;
			activity.titleView.setText(String.format("%2d / %2d", activity.currentItem + 1, activity.photoCount));
			break;
		case 5:
			ToastUtils.showShort(activity, "相册创建成功");
			break;
		case 4:
			ToastUtils.showShort(activity, "图片移动成功");
			activity.photoCount--;
			activity.titleView.setText(String.format("%2d / %2d", activity.currentItem + 1, activity.photoCount));
			break;
		case 2:
			ToastUtils.showShort(activity, "更新头像成功");
			break;
		case 1:
			ToastUtils.showShort(activity, "更新主题图片成功");
			break;
		case -1:
			ToastUtils.showShort(activity, "网络错误，请求失败");
			break;
		default:
			break;
		}
	}
}
