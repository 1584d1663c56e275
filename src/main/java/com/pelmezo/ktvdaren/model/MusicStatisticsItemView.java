/*
 * A list row that shows a message text and a button; both children are named by required XML
 * attributes. The constructor reads the two resource ids from the styled attributes and throws if
 * either is missing. onFinishInflate then looks up both children, so bind can only work after
 * inflation has finished. bind stores the text, switches the row between a padded text-only form
 * and a form with the button, and tags the view with the given index.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class MusicStatisticsItemView extends LinearLayout {
    private String TAG = "MusicStatisticsItemViewLOG";

    private TextView mMessageView;
    private Button mButton;

    private String mMessage = "";

    private int mMessageId;
    private int mButtonId;
    public MusicStatisticsItemView(Context context) {
        super(context);
    }

    public MusicStatisticsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The two child ids are read by position (0 for the message, 1 for the button), with 0 as
        // the default that marks a missing attribute.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MusicStatisticsItemView, 0, 0);

        mMessageId = a.getResourceId(0, 0);
        if (mMessageId == 0) {
            throw new IllegalArgumentException("The mStatisticsMsgId attribute is required and must refer "
                    + "to a valid child.");
        }
        mButtonId = a.getResourceId(1, 0);
        if (mButtonId == 0) {
            throw new IllegalArgumentException("The mStatisticsButtomId attribute is required and must refer "
                    + "to a valid child.");
        }
        a.recycle();

        init();
    }

    public Button getmStatisticsButtom() {
        return mButton;
    }

    public void setmStatisticsButtom(Button button) {
        this.mButton = button;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String message) {
        this.mMessage = message;
    }

    private void init() {
        Context context = getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs after the children are inflated; if either constructor id does not name a
        // descendant, inflation fails here with an exception.
        mMessageView = (TextView) findViewById(mMessageId);
        if (mMessageView == null || !(mMessageView instanceof TextView)) {
            throw new IllegalArgumentException("the mStatisticsMsg attr must refer to an existing TextView");
        }

        mButton = (Button) findViewById(mButtonId);
        if (mButton == null || !(mButton instanceof Button)) {
            throw new IllegalArgumentException("the mStatisticsButtom attr must refer to an existing ImageButton");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * visibility is a mode flag, not a View constant. A value of 1 hides the button (GONE) and
     * gives the text 30 px of top padding; any other value, for example 0, shows the button with
     * no padding. A null text is stored as "" in mMessage.
     */
    public void bind(String text,int visibility, int index) {
        mMessage = (text == null) ? "" : text;
        mMessageView.setText(text);

        if (visibility == 1) {
            mMessageView.setPadding(0, 30, 0, 0);
            mButton.setVisibility(View.GONE);
        } else {
            mMessageView.setPadding(0, 0, 0, 0);
            mButton.setVisibility(View.VISIBLE);
        }

        setTag(index);
    }

}
