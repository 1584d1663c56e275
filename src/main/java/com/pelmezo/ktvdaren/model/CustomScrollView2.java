/*
 * A vertical ScrollView that takes over a touch stream only when both its own intercept logic and
 * a gesture detector agree the motion is more vertical than horizontal. This lets horizontal
 * swipes reach its children. Fading edges are switched off.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 垂直方向的ScrollView，只在纵向滑动时拦截触摸事件
 *
 */
public class CustomScrollView2 extends ScrollView{
    // Main view decides when to intercept touch event for scrolling
    private GestureDetector gestureDetector; // Used to determine scroll direction

    public CustomScrollView2(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        // The detector is created once and is fed from onInterceptTouchEvent, so it only sees
        // events that pass through interception.
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());  
        setFadingEdgeLength(0);  
    }  

    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Because && short-circuits, the detector is consulted only when ScrollView itself wants
        // to intercept. Events for which super returns false never reach the detector.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);  
    }  

    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener{  

        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                float distanceY) {  
            // For example, distanceX 3 and distanceY 10 gives true, so the stream is intercepted.
            // Equal distances give false.
            return (Math.abs(distanceY) > Math.abs(distanceX));  
        }  
    }  
}
