/*
 * Handles a tap on one entry of a comment's popup menu, matching the entry by its label text
 * against the same two labels that CommentMenuProvider builds.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PointerPopupWindow;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import com.pelmezo.ktvdarenlib.model.Option;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

class CommentMenuClickListener implements PointerPopupWindow.OnItemClickListener{
	final PinglunBriefActivity.CommentLongClickListener owner;
	final ChannelInfo comment;
	CommentMenuClickListener(final PinglunBriefActivity.CommentLongClickListener owner, final ChannelInfo comment){
		this.owner=owner;
		this.comment=comment;
	}

	@Override
	public void onItemClick(Option text) {
		String item = text.getLabel();
		if ("\u590d\u5236".equals(item)) {
			MiscUtils.copyToClipboard(owner.activity, comment.getName());
		} else if ("\u5220\u9664".equals(item)) {
			// Level holds the author's user id here, the same value CommentMenuProvider checks
			// against curUserId before it offers this entry.
			owner.activity.deleteComment(comment.getLevel(), comment.getId());
		}
	}
}
