/*
 * On its own thread, sends a friend request through ImClient to the user shown in
 * personalInfoView, using the encrypted user id, and toasts success or failure. When there is no
 * user, or the id is 0, nothing happens.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;

class FootprintThread2 extends Thread {

	final NewKongJianTabAty.ComposerClickListener owner;
	FootprintThread2(NewKongJianTabAty.ComposerClickListener owner_) {
		owner = owner_;
	}
	public void run() {
		ChorusDetail item = owner.outer.personalInfoView.getCommonUserInfoEntity();
		if(item != null && item.getUserId() != 0) {
			String id = UserService.encryptValue(item.getUserId());
			
			// A null or empty encrypted id counts as failure, and sendFriendRequest is never
			// called.
			if(id != null && !"".equals(id) &&
					ImClient.getInstance().sendFriendRequest(owner.outer, id)) {
				owner.outer.showToast("您已经成功留下脚印啦");
			} else {
				owner.outer.showToast("没能留下脚印,请稍后再试...");
			}
		}
		
	}
	
}
