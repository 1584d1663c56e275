/*
 * Shows one message row in a BBS section detail list. The constructor reads four required child
 * ids from styled attributes. onFinishInflate resolves those ids to the title text, stick image,
 * time text and background layout. bindEntity then fills these children from a MessageItem2 and
 * stores the message for the getters. The constructor must run before onFinishInflate, and
 * bindEntity works only after both.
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
import com.pelmezo.ktvdarenlib.model.MessageItem2;

public class BBSSectionDetailStickItemView extends LinearLayout {
    private int txtTitleId;
    private TextView txtTitle;

    private int imageStickId;
    private ImageView imageStick;

    private int txtDividerId;
    private TextView txtTime;

    private int linearBgId;
    private LinearLayout linearBg;

    /**
     * Holds the last non-null message passed to bindEntity; a null bind leaves it unchanged.
     */
    private MessageItem2 sectionDetailEntity;

    public MessageItem2 getmBBSSectionDetailEntity() {
        return sectionDetailEntity;
    }

    public LinearLayout getmLinearBg() {
        return linearBg;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public BBSSectionDetailStickItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Values are read by position 0–3, so these indexes must follow the attribute order in the
        // BBSSectionDetailStickItemView styleable. A missing attribute yields the default 0, which
        // is rejected below, so an incomplete layout fails during inflation rather than at bind
        // time.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BBSSectionDetailStickItemView, 0, 0);

        txtTitleId = a.getResourceId(0, 0);
        if (0 == txtTitleId)
            throw new IllegalArgumentException("The mTxtTitleId attribute is required and must refer to a valid child.");

        imageStickId = a.getResourceId(1, 0);
        if (0 == imageStickId)
            throw new IllegalArgumentException("The mImageStickId attribute is required and must refer to a valid child.");

        // This id is resolved into txtTime in onFinishInflate.
        txtDividerId = a.getResourceId(2, 0);
        if (0 == txtDividerId)
            throw new IllegalArgumentException("The mTxtDividerId attribute is required and must refer to a valid child.");

        linearBgId = a.getResourceId(3, 0);
        if (0 == linearBgId)
            throw new IllegalArgumentException("The mLinearBgId attribute is required and must refer to a valid child.");


        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the XML children are added, so findViewById can resolve the stored ids. A
        // missing child gives null and an IllegalArgumentException. A child of another class fails
        // earlier, at the cast, with ClassCastException.
        super.onFinishInflate();
        txtTitle = (TextView) findViewById(txtTitleId);
        if (null == txtTitle || !(txtTitle instanceof TextView))
            throw new IllegalArgumentException("the mTxtTitle must refer to an existing TextView");

        imageStick = (ImageView) findViewById(imageStickId);
        if (null == imageStick || !(imageStick instanceof ImageView))
            throw new IllegalArgumentException("the mImageStick must refer to an existing TextView");

        txtTime = (TextView) findViewById(txtDividerId);
        if (null == txtTime || !(txtTime instanceof TextView))
            throw new IllegalArgumentException("the mTxtTime must refer to an existing TextView");

        linearBg = (LinearLayout) findViewById(linearBgId);
        if (null == linearBg || !(linearBg instanceof LinearLayout))
            throw new IllegalArgumentException("the mLinearBg must refer to an existing LinearLayout");
    }


    /**
     * The index picks the stick icon and whether the time line shows: 1 gives the circle with
     * time, 2 the right icon with time, 3 the right icon without time, and 4 the circle without
     * time. Any other value keeps the icon and time visibility from an earlier bind. For example,
     * bindEntity(msg, 3) sets bbs_stick_right and removes txtTime.
     */
    public void bindEntity(MessageItem2 entity, int index) {
        // GONE removes the time line from the layout, while INVISIBLE hides the icon but keeps its
        // space. The tag and stored entity keep their previous values.
        if (null == entity) {
            txtTitle.setText("");
            txtTime.setVisibility(GONE);
            imageStick.setVisibility(INVISIBLE);
        } else {
            // Makes the message id the view tag, so callers can identify the row from the view
            // alone.
            setTag(entity.getMessageId());
            sectionDetailEntity = entity;
            txtTitle.setText(null == sectionDetailEntity.getSenderName() ? "" : sectionDetailEntity.getSenderName());
            switch (index) {
                case 1:
                    imageStick.setBackgroundResource(R.drawable.bbs_stick_circle);
                    txtTime.setVisibility(VISIBLE);
                    break;
                case 2:
                    imageStick.setBackgroundResource(R.drawable.bbs_stick_right);
                    txtTime.setVisibility(VISIBLE);
                    break;
                case 3:
                    imageStick.setBackgroundResource(R.drawable.bbs_stick_right);
                    txtTime.setVisibility(GONE);
                    break;
                case 4:
                    imageStick.setBackgroundResource(R.drawable.bbs_stick_circle);
                    txtTime.setVisibility(GONE);
                    break;

                default:
                    break;
            }
        }
    }
}
