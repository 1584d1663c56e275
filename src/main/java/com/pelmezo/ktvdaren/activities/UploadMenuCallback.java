/*
 * Carries out a choice from a recording's item menu. The chosen label is read from items at menuId
 * and compared with fixed labels to pick the action: upload, continue or pause upload, delete,
 * cancel upload, share, or continue or pause processing. The row is found by itemTag; if it is
 * missing or not a NewLuyinItemView, nothing happens. The row's key and position come from the
 * constructor, and onItemSelected's own position parameter is shadowed and unused.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.model.NewLuyinItemView;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

import java.util.List;

class UploadMenuCallback implements ItemMenuDialog.ItemSelectListener {

	final NewLuyinTabActivity activity;
	final List items;
	final String itemTag;
	final String itemKey;
	final int position;
	UploadMenuCallback(NewLuyinTabActivity activity,
			List items,
			String itemTag,
			String itemKey,
			int position) {
		this.activity = activity;
		this.items = items;
		this.itemTag = itemTag;
		this.itemKey = itemKey;
		this.position = position;
	}
	@Override
	public void onItemSelected(int position, int menuId) {
		// menuId indexes items directly, so an out-of-range id throws, and each entry must be a
		// CharSequence.
		CharSequence value = (CharSequence) items.get(menuId);
		Log.d("TestMenu", "value = " + value);
		View v = activity.listView.findViewWithTag(itemTag);
		if(v != null && v instanceof NewLuyinItemView) {
			NewLuyinItemView itemView = (NewLuyinItemView) v;
			if("上传歌曲".equals(value)) {
				ZuopinEntity e = itemView.getEntity();
				// A row without an entity aborts before any selection or state changes.
				if(e == null) {
					return;
				}
				// The key and position are recorded before publishing, and pageStatPending is set
				// afterwards.
				activity.addSelection(itemKey);
				activity.selectedPosition = this.position;
				activity.publishRecording(e);
				activity.pageStatPending = true;
			} else if("继续上传".equals(value)) {
				activity.selectedPosition = this.position;
				activity.addSelection(itemKey);
				Log.d("TestMenu", "continue uploading");
				activity.startPlayback(itemView);
			} else if("暂停上传".equals(value)) {
				Log.d("TestMenu", "pause uploading");
				activity.stopPlayback(itemView);
			} else if("删除歌曲".equals(value)) {
				Log.d("TestMenu", "delete");
				ZuopinEntity e = itemView.getEntity();
				if(e == null) {
					return;
				}
				// Delete and cancel remove the selection by the entity's local key rather than by
				// itemKey.
				activity.selectForDelete(itemView);
				activity.removeSelection(e.getLocalKey());
			} else if("取消上传".equals(value)) {
				ZuopinEntity e = itemView.getEntity();
				if(e == null) {
					return;
				}
				activity.cancelUpload(e);
				activity.removeSelection(e.getLocalKey());
			} else if("分享歌曲".equals(value)) {
				ZuopinEntity e = itemView.getEntity();
				if(e == null) {
					return;
				}
				activity.selectedPosition = this.position;
				activity.showSharePopup(e);
				activity.pageStatPending = true;
			} else if("继续处理".equals(value)) {
				// The processing actions work on the view only and leave the selection and
				// position untouched.
				activity.resumeProcessing(itemView);
			} else if("暂停处理".equals(value)) {
				activity.pauseProcessing(itemView);
			}
		}
	}

}
