/*
 * Shows one chat message as a small bar with an avatar image, a text line and a close icon.
 * onFinishInflate binds the three children by fixed ids and throws IllegalArgumentException if any
 * is missing. setItem then stores the ChatMessage2, tags the view with its mode, renders the text
 * through FaceHelper and loads the image from the entity.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

public class IMConversationAssignMsgItem extends LinearLayout {

    private float densityScale;

    private RoundCornerImageView assignMsgImage;

    private TextView assignMsgComment;

    private ImageView assignMsgClose;

    private ChatMessage2 messageEntity;

    private String logTag = "IMConversationAssignMsgItemLog";

    public IMConversationAssignMsgItem(Context context) {
        super(context);
        densityScale = this.getResources().getDisplayMetrics().density / 1.5F;
    }

    public IMConversationAssignMsgItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        densityScale = this.getResources().getDisplayMetrics().density / 1.5F;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain all three ids; a child of a different type fails at the cast
        // with ClassCastException.
        assignMsgImage = (RoundCornerImageView) findViewById(R.id.im_conversation_assignhead);
        if (assignMsgImage == null || !(assignMsgImage instanceof ImageView)) {
            throw new IllegalArgumentException("the mAssignMsgImage must refer to an existing "
                    + "ImageView");
        }
        assignMsgComment = (TextView) findViewById(R.id.im_conversation_assignmsg);
        if (assignMsgComment == null || !(assignMsgComment instanceof TextView)) {
            throw new IllegalArgumentException("the mAssignMsgComment must refer to an existing "
                    + "TextView");
        }
        assignMsgClose = (ImageView) findViewById(R.id.im_conversation_assignclose);
        if (assignMsgClose == null || !(assignMsgClose instanceof ImageView)) {
            throw new IllegalArgumentException("the mAssignMsgClose must refer to an existing "
                    + "ImageView");
        }

    }

    public ChatMessage2 getMessageEntity() {
        return messageEntity;
    }

    public ImageView getmAssignMsgImage() {
        return assignMsgImage;
    }

    public TextView getmAssignMsgComment() {
        return assignMsgComment;
    }

    public ImageView getmAssignMsgClose() {
        return assignMsgClose;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A null message is ignored, and the item keeps its previous entity and text.
     */
    public void setItem(ChatMessage2 message) {
        if (message != null) {
            messageEntity = message;
            setTag(messageEntity.getMode());
            // The line reads "avatar : body ", with a null body shown as empty; for example,
            // avatar "A" and body "hi" give "A : hi ".
            String content = messageEntity.getAvatar() + " : " + (messageEntity.getBody() == null ? "" : messageEntity.getBody()) + " ";
            // The span settings use the comment view's text size and the RGB color 153, 255, 251.
            SpanConfig spanConfig = new SpanConfig(assignMsgComment.getTextSize());
            spanConfig.setColorRgb(153, 255, 251);
            FaceHelper.applyFaceInput(getContext(), this.assignMsgComment, this.assignMsgComment.getText().toString(), content, spanConfig);
            // The image is loaded after the text, from the entity stored above.
            loadAssignImage();
        }
    }

    /**
     * Passes the whole entity to the image view rather than a URL.
     */
    private void loadAssignImage() {
        assignMsgImage.loadEntity(messageEntity);
    }
}
