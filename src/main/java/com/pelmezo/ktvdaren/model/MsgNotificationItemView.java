/*
 * Row view for a notification message. The constructor reads five required child ids from styled
 * attributes and throws if any is absent. onFinishInflate resolves them into the head image,
 * title, time, content and background views and throws if one is missing. bindNotification fills
 * those views from a MessageItem: time and type text, the head image via updateHeadImage, and the
 * message text. It looks up @-mentions in that text and passes the result through
 * FaceHelper.applyFaceInput into the content view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MessageItem;
import com.pelmezo.ktvdarenlib.model.message.MessageShare;

import java.util.ArrayList;

public class MsgNotificationItemView extends LinearLayout {
    private RoundCornerImageView headImage;
    private TextView titleView, timeView, contentView;
    private LinearLayout msgBackground;
    public ImageView getmImgHead(){
    	return headImage;
    }
    public MessageItem getmNotificationEntity(){
    	return notificationEntity;
    }
    public LinearLayout getmMsgViewBg() {
        return msgBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private MessageItem notificationEntity;

    private int headImageId, titleId, timeId, contentId, backgroundId;
    public MsgNotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.NotificationMessageItemView, 0, 0);
        // Styleable indices 0 to 4 hold the head image, title, time, content and background ids; 0
        // means the attribute was not given.
        headImageId = a.getResourceId(0, 0);
        if (headImageId == 0) {
            throw new IllegalArgumentException(
                "The mImgHeadId attribute is required and must refer " +
                "to a valid child.");
        }
        titleId = a.getResourceId(1, 0);
        if (titleId == 0) {
            throw new IllegalArgumentException(
                "The mTxtTitleId attribute is required and must refer " +
                "to a valid child.");
        }

        timeId = a.getResourceId(2, 0);
        if (timeId == 0) {
            throw new IllegalArgumentException(
                "The mTxtTimeInfoId attribute is required and must refer " +
                "to a valid child.");
        }

        contentId = a.getResourceId(3, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                "The mTxtContentId attribute is required and must refer " +
                "to a valid child.");
        }

        backgroundId =
                a.getResourceId(4, 0);
        if (backgroundId == 0) {
            throw new IllegalArgumentException(
                "The mMessgaeBgId attribute is required and must refer " +
                "to a valid child.");
        }
        a.recycle();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so the lookups happen here rather than in the
        // constructor.
        titleView = (TextView) findViewById(titleId);
        if (titleView == null || !(titleView instanceof TextView)) {
            throw new IllegalArgumentException("the system_message_titlename attr must refer to an existing TextView");
        } else {
            titleView.setDrawingCacheEnabled(true);
        }
        timeView = (TextView) findViewById(timeId);
        if (timeView == null || !(timeView instanceof TextView)) {
            throw new IllegalArgumentException("the system_message_time attr must refer to an existing TextView");
        }
        contentView = (TextView) findViewById(contentId);
        if (contentView == null || !(contentView instanceof TextView)) {
            throw new IllegalArgumentException("the system_message_content attr must refer to an existing Button");
        } else {
            contentView.setDrawingCacheEnabled(true);
        }
        // Must be a RoundCornerImageView because updateHeadImage calls its loadEntity and
        // loadImage.
        headImage = (RoundCornerImageView) findViewById(headImageId);
        if (headImage == null || !(headImage instanceof ImageView)) {
            throw new IllegalArgumentException("the system_message_image attr must refer to an existing Button");
        }
        msgBackground = (LinearLayout) findViewById(backgroundId);
        if (msgBackground == null || !(msgBackground instanceof LinearLayout)) {
            throw new IllegalArgumentException("the system_message_crossimage attr must refer to an existing Button");
        }

    }

    public void bindNotification(MessageItem entity, int pos) {
        //先设置其内部的内容
        if (entity == null) {
            headImage.setImageDrawable(null);
            titleView.setText("");
            timeView.setText("");
            contentView.setText("");
        } else {
            setTag(pos);
            titleView.setText("");
            notificationEntity = entity;
            timeView.setText(notificationEntity.getFormattedTime());
            String content = entity.getContent();
            if(content == null){
            	content = "";
            }
            titleView.setText(notificationEntity.getTypeText());
            String htmlContent = notificationEntity.getMessageText();
            updateHeadImage();
            //需要根据@来更改字体颜色
            ArrayList<String> atstrs = findAtMentions(content);

			// Mentions are taken from getContent but searched for in getMessageText. Each search
			// starts after the previous match, so repeated names are matched in order.
			SpannableString spannableString = new SpannableString(htmlContent);
			//被@的字体颜色
			if (atstrs.size() > 0) {
				int resPos = 0;
				for (int i = 0; i < atstrs.size(); i++) {
					if (atstrs.get(i) != null && resPos < htmlContent.length()) {
						// For mentions "@a " and "@b " in "hi @a @b x", the first is found at 3,
						// resPos moves to 6, and the second is found at 6.
						resPos = htmlContent.indexOf(atstrs.get(i), resPos);
						if (resPos >= 0) {
							spannableString.setSpan(
											new ForegroundColorSpan(
													getResources()
															.getColor(
																	R.color.specialnoun_color)),
											resPos,
											resPos + atstrs.get(i).length(),
											Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						resPos += atstrs.get(i).length();
					}
				}
			}
			// FaceHelper receives the content view's current text and the new message text with a
			// trailing space.
			FaceHelper.applyFaceInput(getContext(),contentView, contentView.getText().toString(), spannableString.toString()+" ", null);
        }
    }

	private ArrayList<String> findAtMentions(String str){
		ArrayList<String> Atname = new ArrayList<String>();
		if(str == null){
			return Atname;
		}
		// i: @的起始位置, j: 当前@名称的长度（含结尾空格）
		int i = 0, j = 0;
		boolean beginSoH = false;
		for(int k = 0; k < str.length(); k++){
			char ch = str.charAt(k);
			// A new '@' restarts the run even while one is open, so "@a@b " yields "@b ".
			if(ch == '@'){
				beginSoH = true;
				j = 1;
				i = k;
			}
			else if(ch == ' '){
				j++;
				if(!beginSoH || j == 2){
					beginSoH = false;
					continue;
				}
				beginSoH = false;
				String name = str.substring(i, i + j);
				Atname.add(name);
				i = j = 0;
			}
			else{
				if(beginSoH){
					j++;
				}
			}
		}
		return Atname;
	}

    /**
     * Items of the message subpackage's MessageItem type load the head image from their
     * MessageShare. Anything else, including no stored entity, loads the sender image source or
     * null.
     */
    public void updateHeadImage() {
    	// 判断消息的类型
		if (notificationEntity != null
				&& notificationEntity instanceof com.pelmezo.ktvdarenlib.model.message.MessageItem) {
			MessageShare message = ((com.pelmezo.ktvdarenlib.model.message.MessageItem) notificationEntity)
					.getMessage();
			headImage.loadEntity(message);
		}else{
			ImageSource headUrl = notificationEntity == null ? null : notificationEntity.getSender();
	        headImage.loadImage(headUrl);
		}
    }

}
