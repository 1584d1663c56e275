/*
 * Row view for a chat-message search result. The attribute constructor reads four required child
 * ids and throws if any is missing. onFinishInflate resolves them into the image, content, time
 * and title views, and bindMessage fills those from a ChatMessage2 and records the list position
 * as the tag.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

public class MsgSearchItemView extends LinearLayout {
    public MsgSearchItemView(Context context) {
        super(context);
    }

    private void init() {
    }

    private String logTag = "MsgSearchItemViewLOG";
    private int imageId, contentId, timeId, titleId;
    private RoundCornerImageView searchImage;
    private TextView contentView, timeView, titleView;
    private ChatMessage2 messageEntity;//聊天记录

    public MsgSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.MsgSearchItemView, 0, 0);
        // Styleable indices are 0 image, 1 title, 2 time and 3 content; they are read out of index
        // order, and each is checked against 0.
        imageId = a.getResourceId(0, 0);
        if (imageId == 0) {
            throw new IllegalArgumentException(
                "The mMsgSearchImageId attribute is required and must refer " +
                "to a valid child.");
        }
        contentId = a.getResourceId(3, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                "The mMsgSearchContentId attribute is required and must refer " +
                "to a valid child.");
        }
        timeId = a.getResourceId(2, 0);
        if (timeId == 0) {
            throw new IllegalArgumentException(
                "The mMsgSearchTimeId attribute is required and must refer " +
                "to a valid child.");
        }
        titleId = a.getResourceId(1, 0);
        if (titleId == 0) {
            throw new IllegalArgumentException(
                "The mMsgSearchTitleId attribute is required and must refer " +
                "to a valid child.");
        }
        a.recycle();//资源回收
        init();
    }

    public ImageView getmMsgSearchImage() {
        return searchImage;
    }

    public TextView getmMsgSearchContent() {
        return contentView;
    }

    public TextView getmMsgSearchTime() {
        return timeView;
    }

    public TextView getmMsgSearchTitle() {
        return titleView;
    }
    public ChatMessage2 getMessageEntity(){
    	return messageEntity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation; the image must be a RoundCornerImageView
        // because updateImage calls its loadImage.
        searchImage = (RoundCornerImageView) findViewById(imageId);
        if (searchImage == null || !(searchImage instanceof ImageView)) {
            throw new IllegalArgumentException("the mMsgSearchImage attr must refer to an existing ImageView");
        }
        contentView = (TextView) findViewById(contentId);
        if (contentView == null || !(contentView instanceof TextView)) {
            throw new IllegalArgumentException("the mMsgSearchContent attr must refer to an existing TextView");
        }
        timeView = (TextView) findViewById(timeId);
        if (timeView == null || !(timeView instanceof TextView)) {
            throw new IllegalArgumentException("the mMsgSearchTime attr must refer to an existing TextView");
        }
        titleView = (TextView) findViewById(titleId);
        if ((titleView == null) || !(titleView instanceof TextView)) {
            throw new IllegalArgumentException("the mMsgSearchTitle attr must refer to an existing ImageView");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void bindMessage(ChatMessage2 entity, int pos, String highlightStr) {
        // A null entity leaves every view and the stored entity as they were.
        if (entity != null) {
            messageEntity = entity;
            setTag(pos);
            updateImage();
            
			// By operator precedence the trailing space is appended only to a non-null body; a
			// null body passes an empty string.
			FaceHelper.applyFaceInput(getContext(),contentView, contentView.getText().toString(),messageEntity.getBody()==null?"":messageEntity.getBody()+" ", null);
            timeView.setText(messageEntity.getDistanceText());//显示聊天的时间
            titleView.setText(messageEntity.getAvatar());
        }
    }

    public void updateImage() {
    	// With no stored message, loadImage receives null.
    	ImageSource headUrl= messageEntity==null?null:messageEntity.getUser();
        searchImage.loadImage(headUrl);
    }
}
