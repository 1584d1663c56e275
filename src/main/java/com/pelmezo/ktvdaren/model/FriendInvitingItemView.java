/*
 * Renders one row of an invitation list: an avatar, a title, a preview line and an action button
 * whose text and style depend on the message type and its state. setItem accepts only
 * CommandMessage, FamilyInvite and FamilyJoinRequest, and any other message or null blanks the
 * row. The avatar and the button share one click listener, built in onFinishInflate with a
 * reference to this view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.CommandMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyInvite;
import com.pelmezo.ktvdarenlib.model.message.FamilyJoinRequest;

public class FriendInvitingItemView extends LinearLayout {
	private RoundCornerImageView avatarView;
	private TextView nickView;
	private TextView msgView;
	private TextView actionButton;
	
	/**
	 * The message last accepted by setItem; an unsupported message leaves it unchanged.
	 */
	ChatMessage2 item;
	public FriendInvitingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatarView = (RoundCornerImageView) findViewById(R.id.friend_inviting_item_img);
		nickView = (TextView) findViewById(R.id.friend_inviting_item_txt_nick);
		msgView = (TextView) findViewById(R.id.friend_inviting_item_txt_msg);
		actionButton = (TextView) findViewById(R.id.friend_inviting_item_bttn);
		// Views are looked up here, so setItem must not run before inflation finishes.
		FriendInvitingClickListener listener = new FriendInvitingClickListener(this);
		avatarView.setOnClickListener(listener);
		actionButton.setOnClickListener(listener);
	}
	
	public void setItem(ChatMessage2 msg) {
		if (msg != null && (
				msg instanceof CommandMessage || msg instanceof FamilyInvite || msg instanceof FamilyJoinRequest
				)){
			item = msg;
			// For a CommandMessage, a friend gets a pink button reading "start chatting" if
			// followed and "followed" otherwise, while a non-friend gets a white "add as friend"
			// button.
			if (item instanceof CommandMessage) {
                actionButton.setVisibility(VISIBLE);
			    if (((CommandMessage)item).isFriend()) {
			        if (((CommandMessage)item).isFollowed())
			            actionButton.setText("开始聊天");
			        else
			            actionButton.setText("已关注");
				    actionButton.setBackgroundResource(R.drawable.round_bttn_pink);
				    actionButton.setTextColor(0xffffffff);
			    }
			    else {
    				actionButton.setText("加为好友");
    				actionButton.setBackgroundResource(R.drawable.round_bttn_white);
    				actionButton.setTextColor(0xff585858);
			    }
				nickView.setText(((CommandMessage)item).getTitle());
				msgView.setText(((CommandMessage)item).getPreview());
			}
			else if (item instanceof FamilyJoinRequest) {
				actionButton.setVisibility(VISIBLE);
			    // Payload 1 gives the pink "start chatting" button, and any other value gives a
			    // white "approve request" button.
			    if (((FamilyJoinRequest)item).getPayload() == 1) {
					actionButton.setText("开始聊天");
					actionButton.setBackgroundResource(R.drawable.round_bttn_pink);
					actionButton.setTextColor(0xffffffff);
				}
				else {
					actionButton.setText("批准申请");
					actionButton.setBackgroundResource(R.drawable.round_bttn_white);
					actionButton.setTextColor(0xff585858);
				}
				nickView.setText(((FamilyJoinRequest)item).getTitle());
				msgView.setText(((FamilyJoinRequest)item).getPreview());
			}
			else if (item instanceof FamilyInvite) {
				actionButton.setVisibility(VISIBLE);
			    // Same scheme as the join request, with "join family" as the white button's text.
			    if (((FamilyInvite)item).getPayload() == 1) {
					actionButton.setText("开始聊天");
					actionButton.setBackgroundResource(R.drawable.round_bttn_pink);
					actionButton.setTextColor(0xffffffff);
				}
				else {
					actionButton.setText("加入家族");
					actionButton.setBackgroundResource(R.drawable.round_bttn_white);
					actionButton.setTextColor(0xff585858);
				}
				nickView.setText(((FamilyInvite)item).getTitle());
				msgView.setText(((FamilyInvite)item).getPreview());
			}
			// Runs for each of the three accepted types, after the text fields are set.
			bindAvatar();
		}
		else {
			msgView.setText("");
			nickView.setText("");
			avatarView.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
			// Invisible rather than gone, so the row keeps its layout.
			actionButton.setVisibility(INVISIBLE);
		}
	}
	
	private void bindAvatar() {
	    // Hands the whole message to the image view rather than an image source.
	    avatarView.loadEntity(item);
	}
	
	/**
	 * Held for click handling; the interface passes a list position along with the message.
	 */
	ClickDelegate onClickDelegate;
    public void setOnClickDelegate(ClickDelegate delegate) {
		onClickDelegate = delegate;
	}
	
	public interface ClickDelegate {
		public void onItemAction(int position, ChatMessage2 message);
	}
}
