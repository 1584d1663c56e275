package com.pelmezo.ktvdaren.intergral;

import android.content.Intent;

import com.pelmezo.ktvdaren.activities.MyFriendsSearchActivity;
import com.pelmezo.ktvdarenlib.model.ChatUser;

/**
 * 赠送点点选择好友页面
 */
public class SelectFriendToGiveAty extends MyFriendsSearchActivity {

	@Override
	public void selectFriend(ChatUser friend, boolean todo, boolean reposition) {
		// A null friend means the selection was cancelled. It returns result code 2 with no data.
		if(friend == null){//取消选择好友操作
			setResult(2);
			finish();
			return;
		}
		String userIdCrypted = friend.getCircleId();
		String nickName = friend.getNickname();
		Intent intent = new Intent(this,
				GoodsDetailAty.class);
		intent.putExtra("useridcrypted", userIdCrypted);
		intent.putExtra("nickname", nickName);
		// The intent only carries the two extras, and its target class is not started.
		setResult(RESULT_OK, intent);
		finish();
	}

}
