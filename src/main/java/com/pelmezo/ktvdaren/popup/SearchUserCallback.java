package com.pelmezo.ktvdaren.popup;

import android.view.View;

import com.pelmezo.ktvdarenlib.XMLHandler.UserLoginParser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

/**
 * Fetches the shown user's info; onParse parses the reply and onResponse applies it.
 */
class SearchUserCallback extends AbstractTask {
	private ChorusDetail fetchedUser;
	final PublicPrivatePopup owner;

	SearchUserCallback(PublicPrivatePopup owner){
		this.owner = owner;
	}
	@Override
	public void onResponse(byte[] headData) {
		// Nothing changes when parsing failed or the list was empty, so the button stays disabled.
		if(fetchedUser != null){
			 owner.user = fetchedUser;
			 // The field is cleared so a repeated onResponse does not apply the same user twice.
			 fetchedUser = null;
			 owner. attentionButton.setEnabled(true);
			 owner. nickname.setText(owner.user.getLyricPath());
			 owner.nickname.setVisibility(View.VISIBLE);
			 owner.levelName.setText(owner. user.getAlbum());
			 owner.levelName.setVisibility(View.VISIBLE);
			 owner.showUserInfo();
		 }
	}

	@Override
	public void onTimeout() {
		owner.toast("\u7f51\u7edc\u8d85\u65f6");
	}

	@Override
	public void onParse(byte[] data) {
		try {
			UserLoginParser parser = new XmlParser<UserLoginParser>().parse(new UserLoginParser(), data);
			 if(parser.getUserLogins() == null || parser.getUserLogins().size() == 0)
				return;
			 fetchedUser = parser.getUserLogins().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
