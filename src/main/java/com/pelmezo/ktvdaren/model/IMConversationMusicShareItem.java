/*
 * Renders one chat row for a shared song, drawn as an incoming or outgoing bubble. onFinishInflate
 * resolves every child view by id once and throws IllegalArgumentException when any is missing, so
 * bindMessage, which uses those fields unchecked, works only after inflation. bindMessage clears
 * the state view's drawables and rewrites horizontal RelativeLayout rules for the avatar,
 * nickname, bubble and state view. It picks the receive or send panel and fills the song name,
 * performer line, duration and thumbnail from the SongInfo. Last it sets the nickname and time and
 * has the avatar load from the message.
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
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.message.MusicShare;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class IMConversationMusicShareItem extends LinearLayout {
	
	@SuppressWarnings("unused")
	private String logTag = "IMConversationMusicShareItemLOG";	
	
	private TextView conversationTime;
	private RoundCornerImageView conversationImage;
	private FrameLayout conversationContent;
	/**
	 * Index 0 of every array is a view of the receive panel and index 1 a view of the send panel.
	 * bindMessage fills all five arrays with one shared index.
	 */
	private LinearLayout [] conversationSongs=new LinearLayout[2];
	private TextView [] conversationSongTimes=new TextView[2];
	private BaseImageView [] conversationSongThemes=new BaseImageView[2];
	private TextView [] conversationSongNames=new TextView[2];
	private TextView [] conversationSongUsers=new TextView[2];
	private IMMessageStateView conversationState;	
	private TextView conversationUserName;
	private int messageId;
	private MusicShare messageEntity;

	/**
	 * Used when the row is inflated from XML, which is also when onFinishInflate runs to resolve
	 * the child fields.
	 */
	public IMConversationMusicShareItem(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the row without attributes. The child view fields are set only in onFinishInflate,
	 * which runs when the view is inflated from XML.
	 */
	public IMConversationMusicShareItem(Context context) {
		super(context);
	}

	/**
	 * Each lookup here is fail-fast. Unlike the invite row, the thumbnails are plain BaseImageView
	 * and no radius is applied to them.
	 */
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();

        conversationTime = (TextView) this.findViewById(R.id.im_conversation_musicshare_date);
        if (null == conversationTime || !(conversationTime instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationTime must refer to an existing TextView");
        }
        conversationImage = (RoundCornerImageView) this.findViewById(R.id.im_conversation_musicshare_icon);
        if (null == conversationImage || !(conversationImage instanceof ImageView)) {
            throw new IllegalArgumentException("the mConversationImage must refer to an existing ImageView");
        }
        conversationContent = (FrameLayout) this.findViewById(R.id.im_conversation_musicshare_content);
        if (null == conversationContent || !(conversationContent instanceof FrameLayout)) {
            throw new IllegalArgumentException("the mConversationContent must refer to an existing FrameLayout");
        }        
        conversationSongs[0]=(LinearLayout) this.findViewById(R.id.im_conversation_musicshare_receive);
        if (null == conversationSongs[0] || !(conversationSongs[0] instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mConversationSong[0] must refer to an existing LinearLayout");
        }        
        conversationSongs[1]=(LinearLayout) this.findViewById(R.id.im_conversation_musicshare_send);
        if (null == conversationSongs[1] || !(conversationSongs[1] instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mConversationSong[1] must refer to an existing LinearLayout");
        }        
        conversationSongThemes[0]=(BaseImageView) this.findViewById(R.id.im_conversation_musicshare_receive_theme);
        if (null == conversationSongThemes[0] || !(conversationSongThemes[0] instanceof BaseImageView)) {
            throw new IllegalArgumentException("the mConversationSongTheme[0] must refer to an existing BasicImageView");
        }        
        conversationSongThemes[1]=(BaseImageView) this.findViewById(R.id.im_conversation_musicshare_send_theme);
        if (null == conversationSongThemes[1] || !(conversationSongThemes[1] instanceof BaseImageView)) {
            throw new IllegalArgumentException("the mConversationSongTheme[1] must refer to an existing BasicImageView");
        }        
        conversationSongNames[0]=(TextView) this.findViewById(R.id.im_conversation_musicshare_receive_songname);
        if (null == conversationSongNames[0] || !(conversationSongNames[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongName[0] must refer to an existing TextView");
        }
        conversationSongNames[1]=(TextView) this.findViewById(R.id.im_conversation_musicshare_send_songname);
        if (null == conversationSongNames[1] || !(conversationSongNames[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongName[1] must refer to an existing TextView");
        }
        conversationSongUsers[0]=(TextView) this.findViewById(R.id.im_conversation_musicshare_receive_username);
        if (null == conversationSongUsers[0] || !(conversationSongUsers[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongUser[0] must refer to an existing TextView");
        }
        conversationSongUsers[1]=(TextView) this.findViewById(R.id.im_conversation_musicshare_send_username);
        if (null == conversationSongUsers[1] || !(conversationSongUsers[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongUser[1] must refer to an existing TextView");
        }
        conversationSongTimes[0]=(TextView) this.findViewById(R.id.im_conversation_musicshare_receive_songtime);
        if (null == conversationSongTimes[0] || !(conversationSongTimes[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongTime[0] must refer to an existing TextView");
        }
        conversationSongTimes[1]=(TextView) this.findViewById(R.id.im_conversation_musicshare_send_songtime);
        if (null == conversationSongTimes[1] || !(conversationSongTimes[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationSongTime[1] must refer to an existing TextView");
        }
        conversationState = (IMMessageStateView) this.findViewById(R.id.im_conversation_musicshare_state);
        if (null == conversationState || !(conversationState instanceof IMMessageStateView)) {
            throw new IllegalArgumentException("the mConversationState must refer to an existing IMMessageStateView");
        }
        conversationUserName = (TextView) this.findViewById(R.id.im_conversation_musicshare_nickname);
        if (null == conversationUserName || !(conversationUserName instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationUserName must refer to an existing TextView");
        }
        
    }
	
	public ImageView getConversationImage(){
		return conversationImage;
	}
	
	public FrameLayout getConversationContent(){
		return conversationContent;
	}
	
	public MusicShare getMessageEntity(){
		return messageEntity;
	}
	
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
    /**
     * Does nothing for a null msg. Type 1 means received and fills panel 0, and type 2 means sent
     * and fills panel 1. Any other value leaves the layout rules and state view as an earlier bind
     * set them and fills panel 0.
     */
    public void bindMessage(MusicShare msg, int messageType, boolean showTime) {
 	   if( msg != null) {
 		this.messageEntity = msg;
 	    messageId = messageEntity.getMode();
 	    setTag(messageEntity.getMode());
 	    // The state view's image and background are cleared on every bind, so nothing drawn for a
 	    // previously bound message stays on this reused row.
 	    conversationState.setImageDrawable(null);
 	    conversationState.setBackgroundDrawable(null);
 	    int index = 0;
 	    if ( messageType == 1) {
 	    	// Received layout changes only horizontal rules, with no ALIGN_TOP or BELOW rules as
 	    	// in the invite row. Each opposite-side rule is reset with anchor 0 because this view
 	    	// may earlier have been bound as sent, and keeping both rules would misplace it.
 	    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)conversationImage.getLayoutParams();
 	    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 	    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
 	    	conversationImage.setLayoutParams(lp);
 	    	lp = (RelativeLayout.LayoutParams)conversationUserName.getLayoutParams();
 	    	lp.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_musicshare_icon);
 	    	lp.addRule(RelativeLayout.LEFT_OF, 0);
 	    	conversationUserName.setLayoutParams(lp);
 	    	conversationUserName.setVisibility(View.VISIBLE);
 	    	lp = (RelativeLayout.LayoutParams)conversationContent.getLayoutParams();
 	    	lp.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_musicshare_icon);
 	    	lp.addRule(RelativeLayout.LEFT_OF, 0);
 	    	conversationContent.setLayoutParams(lp);
 	    	conversationContent.setBackgroundResource(R.drawable.im_conversation_receive_bg);
 	    	lp = (RelativeLayout.LayoutParams)conversationState.getLayoutParams();
 	    	lp.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_musicshare_content);
 	    	lp.addRule(RelativeLayout.LEFT_OF, 0);
 	    	conversationState.setLayoutParams(lp);
 	    	conversationState.setVisibility(View.INVISIBLE);
 	    	index = 0;
 	    }else if (messageType == 2) {
 	    	// Sent layout is the mirror image: the avatar is aligned right, and the nickname,
 	    	// bubble and state view are placed to its left.
 	    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)conversationImage.getLayoutParams();
 	    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 	    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
 	    	conversationImage.setLayoutParams(lp);
 	    	lp = (RelativeLayout.LayoutParams)conversationUserName.getLayoutParams();
 	    	lp.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_musicshare_icon);
 	    	lp.addRule(RelativeLayout.RIGHT_OF, 0);
 	    	conversationUserName.setLayoutParams(lp);
 	    	conversationUserName.setVisibility(View.VISIBLE);
 	    	lp = (RelativeLayout.LayoutParams)conversationContent.getLayoutParams();
 	    	lp.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_musicshare_icon);
 	    	lp.addRule(RelativeLayout.RIGHT_OF, 0);
 	    	conversationContent.setLayoutParams(lp);
 	    	conversationContent.setBackgroundResource(R.drawable.im_conversation_send_bg);
 	    	lp = (RelativeLayout.LayoutParams)conversationState.getLayoutParams();
 	    	lp.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_musicshare_content);
 	    	lp.addRule(RelativeLayout.RIGHT_OF, 0);
 	    	conversationState.setLayoutParams(lp);
 	    	conversationState.setVisibility(View.VISIBLE);
 	    	// Maps sendState to the state view's codes: 0 shows state 1, 2 shows state 0, and
 	    	// anything else hides the view with state 2. For example, sendState 1 falls to the
 	    	// last branch.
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
 	    // Both panels are hidden first, then only the one at index is revealed when a SongInfo
 	    // exists, so a reused row never shows two panels or a stale one.
 	    conversationSongs[0].setVisibility(View.GONE);
 	    conversationSongs[1].setVisibility(View.GONE);  
 	    SongInfo songInfo = msg.getValue();
 	    if(songInfo!=null){
 	    	conversationSongs[index].setVisibility(View.VISIBLE);
 	    	conversationSongNames[index].setText(songInfo.getSongName());
 	    	
 	    	// When the song is checked, the performer line adds the city: user name A and city B
 	    	// give "A & B", otherwise just "A". In the checked case, string concatenation turns a
 	    	// null name or city into the text null. The duration label is filled through
 	    	// MiscUtils.formatDuration.
 	    	String userData = "";
 	    	if ( songInfo.isChecked() ) {
 	    		userData = songInfo.getUserName()+" & "+songInfo.getCityName();
 	    	} else {
 	    		userData = songInfo.getUserName();
 	    	}
 	    	conversationSongUsers[index].setText(userData);
 	    	conversationSongTimes[index].setText(MiscUtils.formatDuration(songInfo.getSongDuration()));
 	    	loadThemeImage(conversationSongThemes[index], songInfo.getSongThumb());  
 	    }
 	    // A null, empty or whitespace-only nickname hides the label. Otherwise nick shows as "nick
 	    // :", and this GONE overrides the VISIBLE set by the layout branches.
 	    if (messageEntity.getNickName() != null && !messageEntity.getNickName().trim().equals("")) {
 	    	conversationUserName.setText(messageEntity.getNickName()+" :");
 	    } else {
 	    	conversationUserName.setText("");
 	    	conversationUserName.setVisibility(View.GONE);
 	    }
 	    // The time shows only when showTime is true and the distance text is not blank. The text
 	    // is written in both branches, so a hidden label still holds this message's value.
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
     * Hands the whole message to the avatar view's loadEntity, which decides what image to show.
     */
    private void refreshImage() {
	    conversationImage.loadEntity(messageEntity);
    }
    /**
     * Passes the song's thumbnail url along with this row's own fallback drawable,
     * default_renqi_middle, to loadUrlWithResource.
     */
    public void loadThemeImage(BaseImageView imageView, String url) {
    	imageView.loadUrlWithResource(url, R.drawable.default_renqi_middle);
	}
}
