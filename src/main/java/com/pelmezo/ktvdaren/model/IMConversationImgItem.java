/*
 * Shows one picture message as a row in a chat list, either as a received bubble on the left or as
 * a sent bubble on the right. onFinishInflate caches the child views. setMessage then sizes the
 * thumbnail, rewrites the RelativeLayout rules for the chosen side, and sets the send state,
 * nickname and date. It then loads the picture and the avatar. Because each bind clears the
 * thumbnail and the state icon and removes the opposing layout rules, one row can be bound to a
 * different message later. The largest thumbnail size is worked out once and shared by all
 * instances through a static field.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.PictureMessage;

import java.io.File;

public class IMConversationImgItem extends LinearLayout {
	private TextView date;
	private RoundCornerImageView icon;
	private LinearLayout content;
	private IMMessageStateView state;
	private TextView nickname;
	private BaseImageView thumb;
	/**
	 * Display density divided by 1.5, so a device whose density is 1.5 scales thumbnail sizes by
	 * exactly 1.0.
	 */
	private float density;
	private ChatMessage2 messageEntity;
	/**
	 * Set by the first constructor call and reused by every later instance; it is 0 until then.
	 */
	private static int maxImageWidth;
	
	public IMConversationImgItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density / 1.5f;
		if(maxImageWidth==0){
			// Two thirds of the screen width left after 70 scaled units on each side. Example: a
			// width of 1080 and a density field of 2.0 give (1080 - 280) * 2 / 3 = 533.
			maxImageWidth = (int)(((ScreenUtil2.getScreenWidth(context)-70.0f*density*2)*2)/3);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		date = (TextView) findViewById(R.id.im_conversation_imgitem_date);
		icon = (RoundCornerImageView) findViewById(R.id.im_conversation_imgitem_icon);
		content = (LinearLayout) findViewById(R.id.im_conversation_imgitem_content);
		state = (IMMessageStateView) findViewById(R.id.im_conversation_imgitem_state);
		nickname = (TextView) findViewById(R.id.im_conversation_imgitem_nickname);
		thumb = (BaseImageView) findViewById(R.id.im_conversation_imgitem_img_thumb);
	}

	/**
	 * side 1 lays out a received message and side 2 a sent one. Any other value skips the side
	 * layout and image loading, but the thumbnail is still cleared and the nickname, date and
	 * avatar are still set. At runtime entity must be a PictureMessage, or the cast below throws
	 * ClassCastException.
	 */
	public void setMessage(ChatMessage2 entity, int side,boolean dateVisible) {
        if (entity != null) {
            messageEntity = entity;
           
            setTag(messageEntity.getMode());
          
            // Clears the state icon from the previous bind, so a received message never shows a
            // leftover indicator image.
            state.setImageDrawable(null);
            state.setBackgroundDrawable(null);
            
            PictureMessage message = (PictureMessage)entity;
            int height = (int)(message.getThumbHeight()*density);
            int width = (int)(message.getThumbWidth()*density);
            // When both sizes are known, the height is capped at maxImageWidth and the width is
            // scaled by the same ratio using integer division. For example, 600x800 with a cap of
            // 533 becomes 399x533. If either size is 0, the view wraps its content instead.
            if(width!=0&&height!=0){
            	int scaledSource = height;
            	height = Math.min(height, maxImageWidth);
                width = (width*height)/scaledSource;
            }else{
            	height = ViewGroup.LayoutParams.WRAP_CONTENT;
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // The existing params are reused so their other settings stay in place; new
            // LinearLayout.LayoutParams are built only when the view has none.
            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            if(lp!=null){
            	lp.width = width;
            	lp.height = height;
            }else{
            	lp = new LinearLayout.LayoutParams(width, height);
            }
            
            thumb.setLayoutParams(lp);
            // Drops the previous message's bitmap before the new image loads.
            thumb.setImageBitmap(null);
            
            if (side == 1) {
               
                RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams)icon.getLayoutParams();
                iparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Passing 0 removes the opposite rule left by an earlier sent-side bind; without
                // this, both alignments would apply at once.
                iparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                icon.setLayoutParams(iparams);

                RelativeLayout.LayoutParams uparams = (RelativeLayout.LayoutParams) nickname.getLayoutParams();
                uparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_imgitem_icon);
                uparams.addRule(RelativeLayout.LEFT_OF,0);
                nickname.setLayoutParams(uparams);
                nickname.setVisibility(View.VISIBLE);
                
                RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams)content.getLayoutParams();
                cparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_imgitem_icon);
                cparams.addRule(RelativeLayout.LEFT_OF, 0);
                content.setLayoutParams(cparams);
                
                content.setBackgroundResource(R.drawable.im_conversation_receive_bg);
                content.setGravity(Gravity.CENTER);
                
                RelativeLayout.LayoutParams dparams = (RelativeLayout.LayoutParams) state.getLayoutParams();
                dparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_imgitem_content);
                dparams.addRule(RelativeLayout.LEFT_OF,0);
                state.setLayoutParams(dparams);
                // Received messages show no send-state indicator.
                state.setVisibility(View.INVISIBLE);
                
                loadImage(message,false);
            } else if (side == 2) {
            
                RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                iparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // This branch mirrors the received layout; each rule added here clears its left or
                // right counterpart.
                iparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                icon.setLayoutParams(iparams);

                RelativeLayout.LayoutParams uparams = (RelativeLayout.LayoutParams)nickname.getLayoutParams();
                uparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_imgitem_icon);
                uparams.addRule(RelativeLayout.RIGHT_OF,0);
                nickname.setLayoutParams(uparams);
                nickname.setVisibility(View.VISIBLE);
                
                RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams)content.getLayoutParams();
                cparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_imgitem_icon);
                cparams.addRule(RelativeLayout.RIGHT_OF, 0);
                content.setLayoutParams(cparams);
                
                content.setBackgroundResource(R.drawable.im_conversation_send_bg);
                content.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams dparams = (RelativeLayout.LayoutParams) state.getLayoutParams();
                dparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_imgitem_content);
                dparams.addRule(RelativeLayout.RIGHT_OF, 0);
                state.setLayoutParams(dparams);
                state.setVisibility(View.VISIBLE);
                
                // Send state 0 shows indicator state 1, and send state 2 shows indicator state 0;
                // any other value hides the indicator and sets state 2.
                if (messageEntity.getSendState() == 0) {
                	state.setState(1);
                	state.setVisibility(View.VISIBLE);
  				}
  				else if (messageEntity.getSendState() == 2) {
  					state.setState(0);
  					state.setVisibility(View.VISIBLE);
  				}
  				else {
  					 state.setVisibility(View.INVISIBLE);
  					state.setState(2);
  				}
                
                loadImage(message,true);
            }
            
            // The avatar string is used as the nickname text. If it is null or blank, the nickname
            // is hidden, even though the side branch just made it visible.
            if (messageEntity.getAvatar() != null && !messageEntity.getAvatar().trim().equals("")) {
            	nickname.setText(messageEntity.getAvatar() + " :");
               
            } else {
            	nickname.setText("");
            	nickname.setVisibility(GONE);
            }
            
            // The text is set even when the date is hidden, so the view always holds the current
            // message's distance text.
            if (dateVisible&&!messageEntity.getDistanceText().trim().equals("")) {
            	date.setVisibility(View.VISIBLE);
            	date.setText(messageEntity.getDistanceText());
            } else {
            	date.setVisibility(View.GONE);
            	date.setText(messageEntity.getDistanceText());
            }
            
            bindIcon();
        }
    }
	
	/**
	 * For sent messages, a local thumbnail is decoded from the hidden thumbs directory and shown
	 * at once. The URL load is then given that bitmap, or null when the message was received or
	 * the file could not be decoded.
	 */
	private void loadImage(PictureMessage message,boolean isSend){
		Bitmap bitmap = null; 
		if(isSend){
			bitmap = BitmapFactory.decodeFile(StoragePaths.hiddenThumbsDir+File.separator+message.getThumbPath());
			if(bitmap!=null){
				thumb.setImageBitmap(bitmap);
			}
		}
		thumb.loadUrlWithBitmap(message.getThumbFile(), bitmap);
	}

	
	private void bindIcon() {
		icon.loadEntity(messageEntity);
	}
	
	/**
	 * Returns the bubble container that holds the thumbnail.
	 */
	public View getConversationComment(){
		return content;
	}
	
	public View getConversationImage(){
		return icon;
	}
	
	public ChatMessage2 getMessageEntity(){
		return messageEntity;
	}

}
