/*
 * Renders a system message row. bindMessage writes the message body, or an empty string when the
 * body is null, and shows the time label only when asked to and when the distance text is not
 * blank. When attached to a window, the row tags its parent ViewGroup through
 * BitmapViewHelper.setRefHolderTag and takes part in that helper's ViewRecyclable contract.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

public class IMConversationSystemMsgItem extends LinearLayout implements BitmapViewHelper.ViewRecyclable {

	private String logTag = "IMConversationSystemMsgItemLOG";	
	
	private TextView conversationTime;
	private TextView conversationComment;
	private ChatMessage2 messageEntity;
	/**
	 * Computed per instance as screen density relative to 1.5: density 3.0 gives 2.0 and 1.5 gives
	 * 1.0. Field initializers run after the View constructor, so getResources is available here.
	 */
	private float densityScale = getResources().getDisplayMetrics().density / 1.5f;

	public IMConversationSystemMsgItem(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public IMConversationSystemMsgItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();

        conversationTime = (TextView) this.findViewById(R.id.im_conversation_systemmsg_date);
        if (null == conversationTime || !(conversationTime instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationTime must refer to an existing TextView");
        }
        conversationComment = (TextView) this.findViewById(R.id.im_conversation_systemmsg_content);
        if (null == conversationComment || !(conversationComment instanceof TextView)) {
            throw new IllegalArgumentException("the mConversationComment must refer to an existing TextView");
        }
    }
	
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
    /**
     * A null msg changes nothing. The tag is set to the message mode, and the time text is
     * assigned even when hidden, so the label keeps this message's value.
     */
    public void bindMessage(ChatMessage2 msg, boolean showTime) {
 	   if( msg != null) {
 		    this.messageEntity = msg;
 		    setTag(messageEntity.getMode());
 		    conversationComment.setText( messageEntity.getBody() == null? "" : messageEntity.getBody() );
 		    if (showTime == true && !messageEntity.getDistanceText().trim().equals("")) {
 		    	conversationTime.setVisibility(View.VISIBLE);
 		    	conversationTime.setText(messageEntity.getDistanceText());
 		    } else {
 		    	conversationTime.setVisibility(View.GONE);
 		    	conversationTime.setText(messageEntity.getDistanceText());
 		    }
 	   }
    }
    
    /**
     * Tags the parent with setRefHolderTag(parent, true) only when a parent exists and is a
     * ViewGroup; what the flag does is left to BitmapViewHelper.
     */
    @Override protected void onAttachedToWindow() {
	    	Log.d(logTag, "View Attached To Window ");  	
	    	ViewParent vp = this.getParent();  
			if ( vp != null && vp instanceof ViewGroup) {
				BitmapViewHelper.setRefHolderTag((ViewGroup)vp, true);
			}
	 }
	 
	 @Override protected void onDetachedFromWindow() {
	    	Log.d(logTag, "View Detached From Window ");
	    	super.onDetachedFromWindow();
	 }

	@Override
	public void recycle() {
	}

	@Override
	public void restore() {
	} 
}
