/*
 * Builds the popup menu entries for one comment: the first entry is always offered, and the second
 * only when the comment belongs to the signed-in user and has a positive id.
 */
package com.pelmezo.ktvdaren.activities;

import java.util.ArrayList;
import java.util.List;

import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import com.pelmezo.ktvdarenlib.model.Option;
import com.pelmezo.ktvdarenlib.model.OptionProvider;

class CommentMenuProvider implements OptionProvider{
	final PinglunBriefActivity.CommentLongClickListener owner;
	final ChannelInfo comment;
	CommentMenuProvider(final PinglunBriefActivity.CommentLongClickListener owner, final ChannelInfo comment){
		this.owner=owner;
		this.comment=comment;
	}

	@Override
	public List<Option> getLabel() {
		List<Option> menus = new ArrayList<Option>(1);
		menus.add(new Option(0, "\u590d\u5236"));
		// Level carries the author's user id as an int, so it is turned into text before it is
		// compared with the String curUserId.
		if (owner.activity.curUserId.equals("" + comment.getLevel())) { // 自己的评论
			// Comments that PostCommentCallback adds locally get id 0, so they get no second entry
			// until the list is reloaded from the server.
			if (comment.getId() > 0) { // 系统默认评论不能删除
				menus.add(new Option(1, "\u5220\u9664"));
			}
		}
		return menus;
	}
}
