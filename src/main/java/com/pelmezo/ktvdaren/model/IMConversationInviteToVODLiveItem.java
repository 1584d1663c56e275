/*
 * Renders one chat row for an invitation message that carries room info, drawn as either an
 * incoming or an outgoing bubble. onFinishInflate looks up every child view by id once, throws
 * IllegalArgumentException if any is missing, and rounds both theme thumbnails. It must run before
 * bindMessage, which uses those fields with no null checks. bindMessage rewrites the
 * RelativeLayout rules of the avatar, nickname, content frame and state view toward one side. It
 * then picks the receive or send panel by message type, fills in the room name, nickname and time,
 * and has the avatar load from the message.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.InviteChatMessage;
import com.pelmezo.ktvdarenlib.model.room.RoomInfo;

public class IMConversationInviteToVODLiveItem extends LinearLayout {
	
	private TextView conversationTime;
	private RoundCornerImageView conversationImage;
	private FrameLayout conversationContent;
	/**
	 * Slot 0 of each two-element array holds a view of the receive panel and slot 1 a view of the
	 * send panel. bindMessage indexes all four arrays with the same index, so one panel is filled
	 * as a unit.
	 */
	private LinearLayout [] conversationSongs=new LinearLayout[2];
	private RoundCornerImageView [] conversationSongThemes=new RoundCornerImageView[2];
	private TextView [] conversationSongNames=new TextView[2];
	private TextView [] conversationSongUsers=new TextView[2];
	private IMMessageStateView conversationState;	
	private TextView conversationUserName;
	/**
	 * Set in bindMessage to the bound message's mode, the same value that is put on the view tag.
	 */
	private int messageId;
	/**
	 * The last message given to bindMessage. It stays null until the first non-null bind, so
	 * getMessageEntity returns null before then.
	 */
	private InviteChatMessage messageEntity;
	
    
	public IMConversationInviteToVODLiveItem(Context context, AttributeSet Attrs) {
        super(context, Attrs);        
    }
	
	/**
	 * Runs once the XML children are attached, which is why the lookups happen here and not in the
	 * constructor. Each lookup that yields null stops inflation with an IllegalArgumentException
	 * naming the view.
	 */
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();

        conversationTime = (TextView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_date);
        if (null == conversationTime || !(conversationTime instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationTime must refer to an existing TextView");
        }
        conversationImage = (RoundCornerImageView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_icon);
        if (null == conversationImage || !(conversationImage instanceof ImageView)) {
            throw new IllegalArgumentException("the mConversationImage must refer to an existing ImageView");
        }
        conversationContent = (FrameLayout) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_content);
        if (null == conversationContent || !(conversationContent instanceof FrameLayout)) {
            throw new IllegalArgumentException("the mConversationContent must refer to an existing FrameLayout");
        }        
        conversationSongs[0]=(LinearLayout) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_receive);
        if (null == conversationSongs[0] || !(conversationSongs[0] instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mConversationSong[0] must refer to an existing LinearLayout");
        }        
        conversationSongs[1]=(LinearLayout) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_send);
        if (null == conversationSongs[1] || !(conversationSongs[1] instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mConversationSong[1] must refer to an existing LinearLayout");
        }
        conversationSongThemes[0]=(RoundCornerImageView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_receive_theme);
        if (null == conversationSongThemes[0] || !(conversationSongThemes[0] instanceof ImageView)) {
            throw new IllegalArgumentException("the mConversationSongTheme[0] must refer to an existing ImageView");
        }
        conversationSongThemes[1]=(RoundCornerImageView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_send_theme);
        if (null == conversationSongThemes[1] || !(conversationSongThemes[1] instanceof ImageView)) {
            throw new IllegalArgumentException("the mConversationSongTheme[1] must refer to an existing ImageView");
        }        
        conversationSongNames[0]=(TextView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_receive_songname);
        if (null == conversationSongNames[0] || !(conversationSongNames[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongName[0] must refer to an existing TextView");
        }
        conversationSongNames[1]=(TextView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_send_songname);
        if (null == conversationSongNames[1] || !(conversationSongNames[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongName[1] must refer to an existing TextView");
        }
        conversationSongUsers[0]=(TextView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_receive_username);
        if (null == conversationSongUsers[0] || !(conversationSongUsers[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongUser[0] must refer to an existing TextView");
        }
        conversationSongUsers[1]=(TextView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_send_username);
        if (null == conversationSongUsers[1] || !(conversationSongUsers[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongUser[1] must refer to an existing TextView");
        }
        conversationState = (IMMessageStateView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_state);
        if (null == conversationState || !(conversationState instanceof IMMessageStateView)) {
            throw new IllegalArgumentException("the mConversationState must refer to an existing IMMessageStateView");
        }
        conversationUserName = (TextView) this.findViewById(R.id.im_conversation_invite_to_enter_live_room_nickname);
        if (null == conversationUserName || !(conversationUserName instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationUserName must refer to an existing TextView");
        }
        // Both theme thumbnails get the same radius pair once at inflation, so bindMessage never
        // has to set it per message.
        for(RoundCornerImageView conversationSongTheme : conversationSongThemes) {
        	conversationSongTheme.setRadius(1.0f, 1.0f);
		} 
              
    }
	
	public ImageView getConversationImage(){
		return conversationImage;
	}
	
	public FrameLayout getConversationContent(){
		return conversationContent;
	}
	
	public InviteChatMessage getMessageEntity(){
		return messageEntity;
	}
	
    /**
     * A null msg leaves the view and messageEntity untouched. messageType 1 lays the row out as
     * received and 2 as sent. Any other value keeps whatever rules an earlier bind left and fills
     * the receive panel, because index stays 0. The casts to RelativeLayout.LayoutParams require
     * these children to sit directly in a RelativeLayout.
     */
    public void bindMessage(InviteChatMessage msg, int messageType, boolean showTime) {
 	   if( msg != null) {
 		    this.messageEntity = msg;
 		    messageId = messageEntity.getMode();
 		    // The view tag is set to the message mode, so code holding only the view can read it
 		    // back with getTag.
 		    setTag(messageEntity.getMode());
 		    int index = 0;
 		    if ( messageType == 1) {
 		    	// Received layout puts the avatar on the left with the nickname and bubble to its
 		    	// right. Each view's opposite-side rule is reset with anchor 0 because the same
 		    	// view may already have been bound as a sent message, and leaving both rules set
 		    	// would misplace it.
 		    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)conversationImage.getLayoutParams();
 		    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 		    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
 		    	conversationImage.setLayoutParams(lp);
 		    	lp = (RelativeLayout.LayoutParams)conversationUserName.getLayoutParams();
 		    	lp.addRule(RelativeLayout.ALIGN_TOP, R.id.im_conversation_invite_to_enter_live_room_icon);
 		    	lp.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
 		    	lp.addRule(RelativeLayout.LEFT_OF, 0);
 		    	conversationUserName.setLayoutParams(lp);
 		    	conversationUserName.setVisibility(View.VISIBLE);
 		    	lp = (RelativeLayout.LayoutParams)conversationContent.getLayoutParams();
 		    	lp.addRule(RelativeLayout.BELOW, R.id.im_conversation_invite_to_enter_live_room_nickname);
 		    	lp.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
 		    	lp.addRule(RelativeLayout.LEFT_OF, 0);
 		    	conversationContent.setLayoutParams(lp);
 		    	conversationContent.setBackgroundResource(R.drawable.im_conversation_receive_bg);
 		    	lp = (RelativeLayout.LayoutParams)conversationState.getLayoutParams();
 		    	lp.addRule(RelativeLayout.ALIGN_TOP, R.id.im_conversation_invite_to_enter_live_room_content);
 		    	lp.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_invite_to_enter_live_room_content);
 		    	lp.addRule(RelativeLayout.LEFT_OF, 0);
 		    	conversationState.setLayoutParams(lp);
 		    	// A received message has no send state to show, so the state view is hidden but
 		    	// keeps its space.
 		    	conversationState.setVisibility(View.INVISIBLE);
 		    	index = 0;
 		    }else if (messageType == 2) {
 		    	// Sent layout mirrors the received one: the avatar goes right, the nickname and
 		    	// bubble go to its left, and the state view sits left of the bubble.
 		    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)conversationImage.getLayoutParams();
 		    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 		    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
 		    	conversationImage.setLayoutParams(lp);
 		    	lp = (RelativeLayout.LayoutParams)conversationUserName.getLayoutParams();
 		    	lp.addRule(RelativeLayout.ALIGN_TOP, R.id.im_conversation_invite_to_enter_live_room_icon);
 		    	lp.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
 		    	lp.addRule(RelativeLayout.RIGHT_OF, 0);
 		    	conversationUserName.setLayoutParams(lp);
 		    	conversationUserName.setVisibility(View.VISIBLE);
 		    	lp = (RelativeLayout.LayoutParams)conversationContent.getLayoutParams();
 		    	lp.addRule(RelativeLayout.BELOW, R.id.im_conversation_invite_to_enter_live_room_nickname);
 		    	lp.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_invite_to_enter_live_room_icon);
 		    	lp.addRule(RelativeLayout.RIGHT_OF, 0);
 		    	conversationContent.setLayoutParams(lp);
 		    	conversationContent.setBackgroundResource(R.drawable.im_conversation_send_bg);
 		    	lp = (RelativeLayout.LayoutParams)conversationState.getLayoutParams();
 		    	lp.addRule(RelativeLayout.ALIGN_TOP, R.id.im_conversation_invite_to_enter_live_room_content);
 		    	lp.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_invite_to_enter_live_room_content);
 		    	lp.addRule(RelativeLayout.RIGHT_OF, 0);
 		    	conversationState.setLayoutParams(lp);
 		    	conversationState.setVisibility(View.VISIBLE);
 		    	// Send state maps to the state view's own codes: 0 gives 1, 2 gives 0, and any
 		    	// other value hides the view and sets 2. For example, a message with sendState 2
 		    	// shows the view with state 0.
 		    	if ( messageEntity.getSendState() == 0) {
 		    	    conversationState.setState(1);
 		    	    conversationState.setVisibility(View.VISIBLE);
 		    	} else if ( messageEntity.getSendState() == 2) {
 		    	    conversationState.setState(0);
 		    	    conversationState.setVisibility(View.VISIBLE);
 		    	} else {
 		    		conversationState.setVisibility(View.INVISIBLE);
 		    		conversationState.setState(2);
 		    	}
 		    	
 		    	index = 1;
 		    }
 		    // Both panels are hidden first so that a panel shown by an earlier bind for the other
 		    // direction does not stay visible. Only the panel at index is then revealed, and only
 		    // when the message carries a RoomInfo.
 		    conversationSongs[0].setVisibility(View.GONE);
 		    conversationSongs[1].setVisibility(View.GONE);  
 		    RoomInfo songInfo= msg.getValue();
 		    if(songInfo!=null){
 		    	conversationSongs[index].setVisibility(View.VISIBLE);
 		    	conversationSongNames[index].setText(songInfo.getRoomName());
 		    	conversationSongUsers[index].setText("");	    
 		    	loadThemeImage(conversationSongThemes[index],"");  
 		    }
 		    // A nickname that is null, empty or only whitespace hides the label. Otherwise it gets
 		    // a suffix, so nick becomes "nick :". The GONE set here overrides the VISIBLE set in
 		    // either branch above.
 		    if (messageEntity.getNickName() != null && !messageEntity.getNickName().trim().equals("")) {
 		    	conversationUserName.setText(messageEntity.getNickName()+" :");
 		    } else {
 		    	conversationUserName.setText("");
 		    	conversationUserName.setVisibility(View.GONE);
 		    }
 		    // The time label shows only when showTime is true and the distance text is not blank.
 		    // The text is assigned in both branches, so the view holds the current message's value
 		    // even while hidden.
 		    if (showTime == true && !messageEntity.getDistanceText().trim().equals("")) {
 		    	conversationTime.setVisibility(View.VISIBLE);
 		    	conversationTime.setText(messageEntity.getDistanceText());
 		    } else {
 		    	conversationTime.setVisibility(View.GONE);
 		    	conversationTime.setText(messageEntity.getDistanceText());
 		    }
 		    refreshImage();
 	   }
    }
    
    /**
     * Passes the whole message to the avatar view's loadEntity, leaving the choice of image to
     * that view.
     */
    private void refreshImage() {
	    conversationImage.loadEntity(messageEntity);
    }
    /**
     * Public helper that hands the url and a fallback drawable resource to the image view's
     * loadUrlWithResource.
     */
    public void loadThemeImage(BaseImageView imageView, String url) {
    	imageView.loadUrlWithResource(url, R.drawable.accompany_class_item_default);
	}
}
