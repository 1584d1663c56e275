/*
 * Reports each touch on the view it is set on as handled, so those touches go no further.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

// 将popup设置触摸无效
class IgnoreTouchListener implements View.OnTouchListener
{
    final AccompanyItemClickListener owner;

    IgnoreTouchListener(AccompanyItemClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return true;
    }
}
