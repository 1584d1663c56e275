/*
 * Saves the edited room notice on click: the text is copied into the activity's notice field,
 * submitted with the encrypted room id, and the dialog is closed.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class NoticeSaveClickListener implements View.OnClickListener {
    final EditLiveRoomNoticeAty noticeActivity;

    NoticeSaveClickListener(EditLiveRoomNoticeAty editLiveRoomNoticeAty) {
        this.noticeActivity = editLiveRoomNoticeAty;
    }

    @Override
    public void onClick(View v) {
        noticeActivity.notice = noticeActivity.noticeEdit.getText().toString();
        noticeActivity.submitNotice(noticeActivity.roomIdEncrypted, noticeActivity.notice);
        noticeActivity.dialog.dismiss();
    }
}
