/*
 * Shows a chat row that invites the reader into a live room, either as a received bubble on the
 * left or as a sent bubble on the right. onFinishInflate looks up every child view and throws if
 * any is missing, so setMessage can use them without null checks. The layout holds two room cards,
 * one per side, kept in parallel arrays. setMessage rewrites the RelativeLayout rules for the
 * side, hides both cards and fills only the matching one from the message's RoomShare. The
 * nickname, date, send-state indicator and avatar are then bound the same way for either side.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.live.RoomShare;
import com.pelmezo.ktvdarenlib.model.message.InviteMessage;

public class IMConversationInviteToEnterLiveRoomItem extends LinearLayout {

	private String TAG = "IMConversationInviteToEnterLiveRoomItem";
	
	private TextView date;
	private TextView nickname;
	private RoundCornerImageView icon;
	private FrameLayout content;
	
	// 0:receive;1:send
	private LinearLayout[] songLayouts = new LinearLayout[2];
	/**
	 * Parallel to songLayouts: the same index selects the theme image, room name and user text of
	 * one card.
	 */
	private RoundCornerImageView[] songThemes = new RoundCornerImageView[2];
	private TextView[] songNames = new TextView[2];
	private TextView[] songUsers = new TextView[2];
	
	private IMMessageStateView state;

	private InviteMessage messageEntity;
	/**
	 * Holds the message mode from the last bind; the same value is also set as the view tag.
	 */
	private int messageId;

	/**
	 * Child views are looked up in onFinishInflate, which Android calls only after inflating from
	 * XML. An instance built through this constructor therefore keeps null view fields, and
	 * setMessage would fail on it.
	 */
	public IMConversationInviteToEnterLiveRoomItem(Context context) {
		super(context);
	}

	public IMConversationInviteToEnterLiveRoomItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.date = (TextView) findViewById(R.id.im_conversation_invite_to_enter_live_room_date);
		// Every required child is checked this way. A missing id throws IllegalArgumentException
		// during inflation, instead of failing later with a NullPointerException on the first
		// bind.
		if (this.date == null || !(this.date instanceof TextView)) {
			throw new IllegalArgumentException("the mConversationTime must refer to an existing TextView");
		}

		this.icon = (RoundCornerImageView) findViewById(R.id.im_conversation_invite_to_enter_live_room_icon);
		if (this.icon == null || !(this.icon instanceof ImageView)) {
			throw new IllegalArgumentException("the mConversationImage must refer to an existing ImageView");
		}

		this.content = (FrameLayout) findViewById(R.id.im_conversation_invite_to_enter_live_room_content);
		if (this.content == null || !(this.content instanceof FrameLayout)) {
			throw new IllegalArgumentException("the mConversationContent must refer to an existing FrameLayout");
		}

		this.songLayouts[0] = (LinearLayout) findViewById(R.id.im_conversation_invite_to_enter_live_room_receive);
		if (this.songLayouts[0] == null || !(this.songLayouts[0] instanceof LinearLayout)) {
			throw new IllegalArgumentException("the mConversationSong[0] must refer to an existing LinearLayout");
		}
		
		this.songLayouts[1] = (LinearLayout) findViewById(R.id.im_conversation_invite_to_enter_live_room_send);
		if (this.songLayouts[1] == null || !(this.songLayouts[1] instanceof LinearLayout)) {
			throw new IllegalArgumentException("the mConversationSong[1] must refer to an existing LinearLayout");
		}

		this.songThemes[0] = (RoundCornerImageView) findViewById(R.id.im_conversation_invite_to_enter_live_room_receive_theme);
		if (this.songThemes[0] == null || !(this.songThemes[0] instanceof ImageView)) {
			throw new IllegalArgumentException("the mConversationSongTheme[0] must refer to an existing ImageView");
		}
		
		this.songThemes[1] = (RoundCornerImageView) findViewById(R.id.im_conversation_invite_to_enter_live_room_send_theme);
		if (this.songThemes[1] == null || !(this.songThemes[1] instanceof ImageView)) {
			throw new IllegalArgumentException("the mConversationSongTheme[1] must refer to an existing ImageView");
		}

		this.songNames[0] = (TextView) findViewById(R.id.im_conversation_invite_to_enter_live_room_receive_songname);
		if (this.songNames[0] == null || !(this.songNames[0] instanceof TextView)) {
			throw new IllegalArgumentException("the mConversationSongName[0] must refer to an existing TextView");
		}
		
		this.songNames[1] = (TextView) findViewById(R.id.im_conversation_invite_to_enter_live_room_send_songname);
		if (this.songNames[1] == null || !(this.songNames[1] instanceof TextView)) {
			throw new IllegalArgumentException("the mConversationSongName[1] must refer to an existing TextView");
		}

		this.songUsers[0] = (TextView) findViewById(R.id.im_conversation_invite_to_enter_live_room_receive_username);
		if (this.songUsers[0] == null || !(this.songUsers[0] instanceof TextView)) {
			throw new IllegalArgumentException("the mConversationSongUser[0] must refer to an existing TextView");
		}
		
		this.songUsers[1] = (TextView) findViewById(R.id.im_conversation_invite_to_enter_live_room_send_username);
		if (this.songUsers[1] == null || !(this.songUsers[1] instanceof TextView)) {
			throw new IllegalArgumentException("the mConversationSongUser[1] must refer to an existing TextView");
		}

		this.state = (IMMessageStateView) findViewById(R.id.im_conversation_invite_to_enter_live_room_state);
		if (this.state == null || !(this.state instanceof IMMessageStateView)) {
			throw new IllegalArgumentException("the mConversationState must refer to an existing IMMessageStateView");
		}

		this.nickname = (TextView) findViewById(R.id.im_conversation_invite_to_enter_live_room_nickname);
		if (this.nickname == null || !(this.nickname instanceof TextView)) {
			throw new IllegalArgumentException("the mConversationUserName must refer to an existing TextView");
		}
		
		// Both theme images get the same corner radius once, because the value never changes from
		// one message to the next.
		for(RoundCornerImageView v : this.songThemes){
			v.setRadius(1.0f,1.0f);
		}
	}
	
	public ImageView getConversationImage() {
		return this.icon;
	}

	public FrameLayout getConversationContent() {
		return this.content;
	}

	public InviteMessage getMessageEntity() {
		return this.messageEntity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * side 1 binds a received invite and side 2 a sent one. Any other value leaves the layout
	 * rules as they were and shows the receive card, because the card index stays 0. The nickname,
	 * date and avatar are bound for every side value.
	 */
	public void setMessage(InviteMessage entity, int side, boolean dateVisible) {
		if (entity != null) {
			
			this.messageEntity = entity;
			this.messageId = this.messageEntity.getMode();
			this.setTag(this.messageEntity.getMode());
			
			// Index into the card arrays: 0 for receive, 1 for send.
			int i = 0;
			if (side == 1) {
				// receive message
				i = 0;
				// Received layout: the icon is at the left; the nickname sits beside it and aligns
				// with its top; the content is below the nickname; the state is to the right of
				// the content.
				RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) this.icon.getLayoutParams();
				iparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Zero removes the rule set by an earlier sent-side bind, so a reused row cannot
				// hold both alignments at once.
				iparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
	            this.icon.setLayoutParams(iparams);

	            RelativeLayout.LayoutParams uparams = (RelativeLayout.LayoutParams) this.nickname.getLayoutParams();
	            uparams.addRule(RelativeLayout.ALIGN_TOP,R.id.im_conversation_invite_to_enter_live_room_icon);
	            uparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
	            uparams.addRule(RelativeLayout.LEFT_OF,0);
	            this.nickname.setLayoutParams(uparams);
	            this.nickname.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) this.content.getLayoutParams();
				cparams.addRule(RelativeLayout.BELOW, R.id.im_conversation_invite_to_enter_live_room_nickname);
				cparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
				cparams.addRule(RelativeLayout.LEFT_OF, 0);
				this.content.setLayoutParams(cparams);

				this.content.setBackgroundResource(R.drawable.im_conversation_receive_bg);
				
				RelativeLayout.LayoutParams dparams = (RelativeLayout.LayoutParams) this.state.getLayoutParams();
				dparams.addRule(RelativeLayout.ALIGN_TOP,R.id.im_conversation_invite_to_enter_live_room_content);
				dparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_invite_to_enter_live_room_content);
				dparams.addRule(RelativeLayout.LEFT_OF,0);
				this.state.setLayoutParams(dparams);
				// Received invites never show a send-state indicator.
				this.state.setVisibility(View.INVISIBLE);

			} else if (side == 2) {
				// send message
				i = 1;
				// Sent layout: the same rules as the received branch with left and right swapped,
				// each one clearing its counterpart.
				RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) this.icon.getLayoutParams();
				iparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
	            this.icon.setLayoutParams(iparams);

	            RelativeLayout.LayoutParams uparams = (RelativeLayout.LayoutParams) this.nickname.getLayoutParams();
	            uparams.addRule(RelativeLayout.ALIGN_TOP,R.id.im_conversation_invite_to_enter_live_room_icon);
	            uparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
	            uparams.addRule(RelativeLayout.RIGHT_OF,0);
	            this.nickname.setLayoutParams(uparams);
	            this.nickname.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) this.content.getLayoutParams();
				cparams.addRule(RelativeLayout.BELOW, R.id.im_conversation_invite_to_enter_live_room_nickname);
				cparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
				cparams.addRule(RelativeLayout.RIGHT_OF, 0);
				this.content.setLayoutParams(cparams);

				this.content.setBackgroundResource(R.drawable.im_conversation_send_bg);
	
				RelativeLayout.LayoutParams dparams = (RelativeLayout.LayoutParams) this.state.getLayoutParams();
				dparams.addRule(RelativeLayout.ALIGN_TOP,R.id.im_conversation_invite_to_enter_live_room_content);
				dparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_invite_to_enter_live_room_content);
				dparams.addRule(RelativeLayout.RIGHT_OF,0);
				this.state.setLayoutParams(dparams);
				this.state.setVisibility(View.VISIBLE);
				
				// Send state 0 shows indicator state 1, and send state 2 shows indicator state 0;
				// any other value hides the indicator and sets state 2.
				if (this.messageEntity.getSendState() == 0) {
	            	this.state.setState(1);
	            	this.state.setVisibility(View.VISIBLE);
				}
				else if (this.messageEntity.getSendState() == 2) {
	            	this.state.setState(0);
	            	this.state.setVisibility(View.VISIBLE);
				}
				else {
					this.state.setVisibility(View.INVISIBLE);
	            	this.state.setState(2);
				}
					
			}
			// Both cards are hidden first, so a card left visible by a bind for the other side
			// does not remain. When the message has no RoomShare, neither card is shown.
			songLayouts[0].setVisibility(View.GONE);
			songLayouts[1].setVisibility(View.GONE);
			
			// Fills the card chosen by i with the room name and user nick, then loads that card's
			// theme image through loadTheme.
			RoomShare room = entity.getValue();
			if(room!=null){
				songLayouts[i].setVisibility(View.VISIBLE);
				songNames[i].setText(room.getRoomName());
				songUsers[i].setText(room.getUserNick());
				loadTheme(songThemes[i],room.getRoomPwd());
			}
			
			// The avatar string is used as the nickname text. If it is null or blank, the nickname
			// is hidden, even though the side branch just made it visible.
			if (this.messageEntity.getAvatar() != null && !this.messageEntity.getAvatar().trim().equals("")) {
				this.nickname.setText(this.messageEntity.getAvatar() + " :");
			}
			else {
				this.nickname.setText("");
				this.nickname.setVisibility(GONE);
			}
			
			// The text is set even when the date is hidden, so the view always holds the current
			// message's distance text.
			if (dateVisible && !this.messageEntity.getDistanceText().trim().equals("")) {
				this.date.setVisibility(View.VISIBLE);
				this.date.setText(this.messageEntity.getDistanceText());
			}
			else {
				this.date.setVisibility(View.GONE);
				this.date.setText(this.messageEntity.getDistanceText());
			}
			
			this.bindIcon();
		}
	}
	
	/**
	 * Loads the avatar for the current message; it is called last, after all other fields are
	 * bound.
	 */
	private void bindIcon() {
		this.icon.loadEntity(this.messageEntity);
	}
	
	/**
	 * Delegates to loadUrlWithResource, pairing the URL with the accompany_class_item_default
	 * drawable. RoundCornerImageView theme views can be passed here because they are BaseImageView
	 * instances.
	 */
	public void loadTheme(BaseImageView view, String url){
		view.loadUrlWithResource(url,
				R.drawable.accompany_class_item_default);
	}

}
