/*
 * Turns the add-attention result into a toast. Codes 1 and -1 also set the user's position to 2.
 * Every result, including codes not listed, ends by refreshing the attention button.
 */
package com.pelmezo.ktvdaren.popup;

class AttentionResultListener implements CommonPopupWindow.OnDisposeListener {
	final PublicPrivatePopup owner;

	AttentionResultListener(PublicPrivatePopup owner){
		this.owner = owner;
	}
	@Override
	public void onDispose(int result) {
		switch(result){
		case 0:
			owner.toast("\u6dfb\u52a0\u5173\u6ce8\u5931\u8d25!");
			break;
		case 1:
		case -1:
			owner.user.setPosition(2);
			owner.toast("\u5df2\u6dfb\u52a0\u5173\u6ce8");
			break;
		case -4:
			owner.toast("\u5bf9\u65b9\u52a0\u4f60\u9ed1\u540d\u5355\u4e86...");
			break;
		}

		
		owner.updateAttentionButton();
	}

}
