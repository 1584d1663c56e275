/*
 * Handles the confirm dialog opened for the in-app share channel. A positive click opens the
 * screen that matches the content's order, then dismisses the share sheet.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Intent;

import com.pelmezo.ktvdaren.activities.MusicShareActivity;
import com.pelmezo.ktvdaren.activities.live.LiveInviteAty;

import java.io.Serializable;

class ShareTargetListener implements ConfirmPwDialog.ConfirmPwListener {
    final ShareDialog.ShareItemClickListener owner;

     ShareTargetListener(ShareDialog.ShareItemClickListener shareItemClickListener) {
	            owner = shareItemClickListener;
	 }


	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		// Order 0 opens MusicShareActivity and order 1 opens LiveInviteAty, each given the content
		// as a Serializable extra, so the content must implement Serializable. Other orders open
		// nothing.
		switch (owner.outer.shareContent.getOrder()) {
			case 0: {
				Intent intent = new Intent(owner.outer.activity, MusicShareActivity.class);
				MusicShareActivity.putEntity(intent, (Serializable) owner.outer.shareContent);
				owner.outer.activity.startActivity(intent);
				break;
			}
			case 1: {
				Intent intent = new Intent(owner.outer.activity, LiveInviteAty.class);
				LiveInviteAty.putEntityExtra(intent, (Serializable) owner.outer.shareContent);
				owner.outer.activity.startActivity(intent);
				break;
			}
			default:
				break;
		}
		owner.outer.dismiss();
	}


	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
		
	}
}
