/*
 * A comment row for the brief share page: onFinishInflate finds the avatar, comment text, time,
 * reply and delete children by id, and bindComment later fills them from a ChannelInfo.
 * bindComment stores the entity and tags the view with its id. It then loads the avatar through
 * loadAvatar, builds the comment text with mention and emotion spans, and chooses whether the
 * delete or the reply button shows. The layout must be inflated before bindComment runs, since
 * binding writes to the child fields that onFinishInflate sets. The getters expose these children
 * so callers can attach their own click listeners.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.DrawableImageSpan;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdaren.text.TextDrawableSpan;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;

import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * 分享简洁页面中的评论控件
 */
public class PinglunBriefItemView extends LinearLayout {
    private String                         logTag             = "PinglunBriefItemViewLOG";
    private RoundCornerImageView                 pinglunImage;
    private TextView                       pinglunComment;
    private TextView                       pinglunTime;
    private View                           commentTimeWrapper;
    
    /**
     * Reply and delete buttons; each branch of bindComment makes one of them visible and the other
     * GONE, and setmPinglunDelete can replace the delete reference after inflation.
     */
    private ImageView                      pinglunAddObserver, pinglunDelete;
    
    /** 当前的评论 */
    private ChannelInfo pinglunCommentEntity;
    
    /**
     * Copy of the bound entity's id, also set as this view's tag so a handler that only holds the
     * view can read it back through getTag.
     */
    private int                            commentId;
    
    public PinglunBriefItemView(Context context) {
        super(context);
    }
    
    public PinglunBriefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    public ImageView getmPinglunImage() {
        return pinglunImage;
    }
    
    public TextView getmPinglunComment() {
        return pinglunComment;
    }
    
    /**
     * 获取添加按钮，用于给添加按钮制定监听事件
     * @return
     */
    public ImageView getmPinglunAddObserver() {
        return pinglunAddObserver;
    }
    
    /**
     * 获取删除按钮，用于给删除按钮制定监听事件
     * @return
     */
    public ImageView getmPinglunDelete() {
        return pinglunDelete;
    }
    
    public void setmPinglunDelete(ImageView pinglunDelete) {
        this.pinglunDelete = pinglunDelete;
    }
    
    public ChannelInfo getPinglunCommentEntity() {
        return pinglunCommentEntity;
    }
    
    @Override
    protected void onFinishInflate() {
        // Each of these five required children is looked up by id, and a missing one raises
        // IllegalArgumentException, so a layout without any of them fails at inflation rather than
        // at bind time; commentTimeWrapper below is not checked and may be null.
        pinglunImage = (RoundCornerImageView) findViewById(R.id.pinglunbrief_item_image);
        if (pinglunImage == null || !(pinglunImage instanceof ImageView)) {
            throw new IllegalArgumentException("the mPinglunImage attr must refer to an existing ImageView");
        }
        
        pinglunComment = (TextView) findViewById(R.id.pinglunbrief_item_comment);
        if (pinglunComment == null || !(pinglunComment instanceof TextView)) {
            throw new IllegalArgumentException("the mPinglunComment attr must refer to an existing TextView");
        }
        
        pinglunTime = (TextView) findViewById(R.id.pinglunbrief_item_time);
        if (pinglunTime == null || !(pinglunTime instanceof TextView)) {
            throw new IllegalArgumentException("the mPinglunTime attr must refer to an existing TextView");
        }
        
        pinglunAddObserver = (ImageView) findViewById(R.id.pinglunbrief_item_add);
        if (pinglunAddObserver == null || !(pinglunAddObserver instanceof ImageView)) {
            throw new IllegalArgumentException("the mPinglunAddObserver attr must refer to an existing ImageView");
        }
        
        pinglunDelete = (ImageView) findViewById(R.id.pinglunbrief_item_delete);
        if (pinglunDelete == null || !(pinglunDelete instanceof ImageView)) {
            throw new IllegalArgumentException("the mPinglunDelete attr must refer to an existing ImageView");
        }

        commentTimeWrapper = findViewById(R.id.comment_time_wrapper);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    /**
     * 通过评论实体，绑定评论控件中的各个数据项
     * state 为 1 时根据 cstate、creator 决定显示删除按钮还是回复按钮
     */
    public void bindComment(ChannelInfo comment, int state, int cstate,int creator) {
        // A null comment returns at once and leaves the previously bound entity, tag, text and
        // buttons as they were.
        if (comment == null) {
            return;
        }
        pinglunCommentEntity = comment;
        // 设置评论Id
        commentId = pinglunCommentEntity.getId();
        // 直接将评论Id放进本View的Tag
        this.setTag(commentId);
        
        // 加载评论的头像
        loadAvatar();
        
        // The text is desc + ": " + name, with a trailing space when the name contains '@'; e.g.
        // desc "Tom" and name "hi @Ann" give "Tom: hi @Ann ", a null desc gives ": " plus the
        // name, and a null name adds nothing.
        String commentText ;
        if (pinglunCommentEntity.getDesc() == null) {
            commentText = ": ";
        } else {
            commentText = pinglunCommentEntity.getDesc() + ": ";
        }
        if ((pinglunCommentEntity.getName() == null)) {
            commentText += "";
        } else {
            if (!pinglunCommentEntity.getName().contains("@")) {
                commentText += pinglunCommentEntity.getName();
            } else {
                commentText += pinglunCommentEntity.getName() + " ";
            }
        }
        SpannableString commentSpannable = new SpannableString(commentText);
        SpanConfig cSpanConfig = new SpanConfig(pinglunComment.getTextSize());
        // Each match of the FaceHelper pattern is covered by a span: matches starting with '@'
        // become coloured text drawables and all others emotion images, while a match that gets no
        // span stays as plain text.
        Matcher cFaceMatcher = FaceHelper.getFacePattern().matcher(commentSpannable);
        while (cFaceMatcher.find()) {
            String group = cFaceMatcher.group();
            if (!TextUtils.isEmpty(group)) {
                int start = cFaceMatcher.start();
                int end = cFaceMatcher.start() + group.length();
                if (group.startsWith("@")) {
                    commentSpannable.setSpan(
                                    new TextDrawableSpan(getContext(), group, cSpanConfig.getDisplaySize(),
                                                    -3327772),
                                    start,
                                    end,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    HashMap<String, Integer> emotionMap = FaceHelper.getEmotionMap();
                    // A missing map or an unknown key yields 0, and the match is then left without
                    // an image span.
                    int emotionRes = emotionMap == null || emotionMap.get(group) == null ? 0 : emotionMap.get(group);
                    if (emotionRes != 0) {
                        Drawable d = getContext().getResources().getDrawable(emotionRes);
                        // The bounds form a square whose side is the measured height of the
                        // comment's text size, so the image matches the line height.
                        d.setBounds(
                                        0,
                                        0,
                                        FaceHelper.measureTextHeight(cSpanConfig.getTextSize()),
                                        FaceHelper.measureTextHeight(cSpanConfig.getTextSize()));
                        commentSpannable.setSpan(new DrawableImageSpan(d), start, end,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        pinglunComment.setText(commentSpannable);
        // The time field shows the entity's getAvatarUrl value; the string concatenation turns a
        // null into the text null.
        pinglunTime.setText("" + pinglunCommentEntity.getAvatarUrl());
        
        // In state 1 the delete button shows only when the comment's id is nonzero and cstate or
        // the comment's level equals creator; e.g. cstate 5, creator 5 and id 12 show delete,
        // while id 0 shows the disabled reply icon; any other state shows the normal reply icon.
        if (state == 1) {
            if ((cstate != creator && comment.getLevel() != creator)
                            || pinglunCommentEntity.getId() == 0) {
                pinglunDelete.setVisibility(View.GONE);
                pinglunAddObserver.setVisibility(View.VISIBLE);
                pinglunAddObserver.setImageResource(R.drawable.pinglunbrief_reply_disable);//添加背景
            } else {
                pinglunDelete.setVisibility(View.VISIBLE);
                pinglunAddObserver.setVisibility(View.GONE);
            }
        } else {
            pinglunDelete.setVisibility(View.GONE);
            pinglunAddObserver.setVisibility(View.VISIBLE);
            pinglunAddObserver.setImageResource(R.drawable.pinglunbrief_reply);//添加背景
        }
    }
    
    public void loadAvatar() {
        // Before any bind the entity is null, and null is passed on to loadImage.
        ImageSource src = pinglunCommentEntity == null ? null : pinglunCommentEntity.getUser();
        pinglunImage.loadImage(src);
    }
    
    public TextView getmPinglunTime() {
        return pinglunTime;
    }

    public View getCommentTimeWrapper() {
        return commentTimeWrapper;
    }
}
