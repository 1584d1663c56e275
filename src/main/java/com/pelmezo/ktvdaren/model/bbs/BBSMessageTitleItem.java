/*
 * Shows the opening post of a thread from a MessageItem2. onFinishInflate looks up the title
 * header views and the first-post views, throwing IllegalArgumentException for any missing id, and
 * setItem then fills them. The sender name goes in the title, the link value goes in both name
 * views (or '匿名用户' when null), the formatted time goes in both time views, the message type goes
 * in the count, the content is passed through FaceHelper and the icon becomes the head image. The
 * order label always reads '楼主'.
 */
package com.pelmezo.ktvdaren.model.bbs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MessageItem2;

public class BBSMessageTitleItem extends LinearLayout {

    private String TAG = "BBSMessageTitleItemLOG";
    private float density = getResources().getDisplayMetrics().density / 1.5f;

    private TextView titleView;
    private TextView nameView;
    private TextView timeView;
    private TextView countView;
    private RoundCornerImageView headImage;
    private TextView contentNameView;
    private TextView contentTimeView;
    private TextView contentOrderView;
    private TextView contentView;

    private int itemId;
    private MessageItem2 item;

    public BBSMessageTitleItem(Context context) {
        super(context);
    }

    public BBSMessageTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return itemId;
    }

    public ImageView getBBSMsgTextContentImage() {
        return headImage;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.bbs_message_title_item_title);
        if (titleView == null || !(titleView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMessageCommentTitle must refer to an existing TextView");
        }
        nameView = (TextView) this.findViewById(R.id.bbs_message_title_item_name);
        if (nameView == null || !(nameView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMessageCommentName must refer to an existing TextView");
        }
        timeView = (TextView) this.findViewById(R.id.bbs_message_title_item_time);
        if (timeView == null || !(timeView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMessageCommentTime must refer to an existing TextView");
        }
        countView = (TextView) this.findViewById(R.id.bbs_message_title_item_msgcount);
        if (countView == null || !(countView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMessageCommentCount must refer to an existing TextView");
        }
        headImage = (RoundCornerImageView) this.findViewById(R.id.bbs_message_content_item_head);
        if (headImage == null || !(headImage instanceof RoundCornerImageView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentImage must refer to an existing RoundCornerImageView");
        }
        contentNameView = (TextView) this.findViewById(R.id.bbs_message_content_item_name);
        if (contentNameView == null || !(contentNameView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentName must refer to an existing TextView");
        }
        contentTimeView = (TextView) this.findViewById(R.id.bbs_message_content_item_time);
        if (contentTimeView == null || !(contentTimeView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentTime must refer to an existing TextView");
        }
        contentOrderView = (TextView) this.findViewById(R.id.bbs_message_content_item_order);
        if (contentOrderView == null || !(contentOrderView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentOrder must refer to an existing TextView");
        }
        contentView = (TextView) this.findViewById(R.id.bbs_message_content_item_content);
        if (contentView == null || !(contentView instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentText must refer to an existing TextView");
        }
    }

    /**
     * A null item is ignored, and the view keeps what it showed before.
     */
    public void setItem(MessageItem2 it) {
        if (it == null) {
            return;
        }
        item = it;
        titleView.setText(item.getSenderName() == null ? "" : item.getSenderName());
        timeView.setText(item.getFormattedCreateTime() == null ? "" : item.getFormattedCreateTime());
        // A null link falls back to '匿名用户'; the post's name view below uses the same fallback.
        nameView.setText(item.getLink() == null ? "匿名用户" : item.getLink());
        // Concatenating with "" passes a String, because a bare int given to TextView.setText
        // would be taken as a string resource id.
        countView.setText(item.getMessageType() + "");
        contentNameView.setText(item.getLink() == null ? "匿名用户" : item.getLink());
        contentTimeView.setText(item.getFormattedCreateTime() == null ? "" : item.getFormattedCreateTime());
        contentOrderView.setText("楼主");
        // FaceHelper receives the content view, its current text and the content string, which is
        // empty when null.
        FaceHelper.applyFaceInput(this.getContext(), contentView, contentView.getText().toString(), item.getContent() == null ? "" : item.getContent(), null);
        loadImage(headImage, item.getIcon());

        return;
    }

    /**
     * Delegates to BaseImageView.loadImage for the head image.
     */
    public void loadImage(BaseImageView imageView, ImageSource imageSource) {
        imageView.loadImage(imageSource);
    }

}
