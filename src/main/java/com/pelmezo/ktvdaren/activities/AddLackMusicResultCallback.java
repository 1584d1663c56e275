/*
 * Turns the loader's dispose reason into a toast. Reasons 1 and 5 are the values
 * AddLackMusicRequestCallback passes to dismiss on success and on failure.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 提交缺歌结果显示（PinyinSearchTabActivity）
 */
class AddLackMusicResultCallback implements
                                 CommonPopupWindow.OnDisposeListener {

	final AddLackMusicHandler handler;

	AddLackMusicResultCallback(AddLackMusicHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDispose(int reason) {
		switch (reason) {
		case 1:
			ToastUtils.showShort(this.handler.activity, "提交成功！");
			break;
		case 5:
			ToastUtils.showShort(this.handler.activity, "提交失败！");
			break;
		// Any other reason shows no toast.
		default:

			break;
		}
	}

}
