/*
 * Shows a short toast for the status of a closed delete popup. It uses the codes 1, 5 and -1 that
 * CommentStatusCallback passes to loadingDialog.dismiss, plus -2, and any other status shows
 * nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class DeleteCommentCallback implements CommonPopupWindow.OnDisposeListener{
	final PinglunBriefActivity activity;
	DeleteCommentCallback(PinglunBriefActivity activity){this.activity=activity;}
	
	@Override
	public void onDispose(int status) {
		switch (status){
		case 1:
			//删除成功
			ToastUtils.showShort(activity, "\u8bc4\u8bba\u5220\u9664\u6210\u529f\uff01");
			break;
		case 5:
			ToastUtils.showShort(activity, "\u8bc4\u8bba\u5220\u9664\u5931\u8d25\uff01");
			break;
		case -1:
			ToastUtils.showShort(activity, "\u6743\u9650\u4e0d\u591f\uff0c\u65e0\u6cd5\u5220\u9664\u8be5\u8bc4\u8bba\uff01");
			break;
		case -2:
			ToastUtils.showShort(activity, "\u7cfb\u7edf\u8bc4\u8bba\u65e0\u6cd5\u5220\u9664\uff01");
			break;
		}
	}

}
