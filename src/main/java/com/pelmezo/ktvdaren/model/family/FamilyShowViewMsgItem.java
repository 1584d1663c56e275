/*
 * Shows one family chat message as "sender: text" in a single TextView found after inflation, and
 * tags the row with the message's mode.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

public class FamilyShowViewMsgItem extends LinearLayout
{
    private String logTag = "FamilyShowViewMsgItem";

    private TextView messageView;

    private float scale;

    private ChatMessage2 message;

    public FamilyShowViewMsgItem(Context context)
    {
        super(context);
        // Screen density relative to 1.5: a density of 3.0 gives 2.0. Both constructors compute
        // it.
        this.scale = getResources().getDisplayMetrics().density / 1.5f;
    }

    public FamilyShowViewMsgItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.scale = getResources().getDisplayMetrics().density / 1.5f;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // A layout without this id fails at inflation with IllegalArgumentException instead of
        // later in setItem.
        messageView = (TextView) findViewById(R.id.family_showview_im_item);
        // verify the view is derived from TextView
        if (messageView == null || !(messageView instanceof TextView))
        {
            throw new IllegalArgumentException("the mMsgComment must refer to an existing TextView");
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public void setItem(ChatMessage2 pMsg)
    {
        if (pMsg != null)
        {
            this.message = pMsg;
            setTag(this.message.getMode());

            // The sender name is read from getAvatar. A null preview becomes empty text, but a
            // null name is printed as "null" by string concatenation.
            String nickName = this.message.getAvatar();
            String msgContent = this.message.getPreview() == null ? "" : this.message.getPreview();
            String showContent = nickName + ": " + msgContent;
            messageView.setText(showContent);
        }
    }
}
