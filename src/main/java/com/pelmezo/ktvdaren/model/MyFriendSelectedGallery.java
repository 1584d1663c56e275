/*
 * A scroll gallery of selected friends that forwards taps to the search activity. Rows call select
 * to record the tapped id and row position. onSingleTapUp then asks the activity to scroll to that
 * id if both are set, and resets both to -1 so each recorded tap is forwarded once. The context
 * given to setContext must be a MyFriendsSearchActivity, because it is cast to one.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pelmezo.ktvdaren.activities.MyFriendsSearchActivity;

public class MyFriendSelectedGallery extends BasicScrollView {

    private String logTag = "MsgFriendSelectedGalleryLOG";

    private Context context;

    private int selectedId;
    private int selectedPosition;

    public MyFriendSelectedGallery(Context context) {
        super(context);
    }

    public MyFriendSelectedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFriendSelectedGallery(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void select(int id, int item) {
        selectedId = id;
        selectedPosition = item;
        Log.d(logTag, "点击传递 ID = " + selectedId);
    }

    /**
     * 单击事件，将点击项传递给MyFriendsSearchActivity。
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int newId = selectedId - selectedPosition * 5;
        if (selectedPosition != -1 && selectedId != -1) {
            Log.d(logTag, "单击 = " + selectedId);
            ((MyFriendsSearchActivity)context).scrollToItem(selectedId);
        }
        selectedPosition = -1;
        selectedId = -1;
        return super.onSingleTapUp(e);
    }
}
