/*
 * Hosts an activity's window as a main panel inside a FrameLayout and slides it sideways to
 * uncover a left or right sidebar panel, with two shadow images kept against the main panel's
 * edges. Horizontal drags are caught in dispatchTouchEvent and passed to moveContentTo. On
 * release, the speed or the drag distance picks showLeftSidebar, showRightSidebar or hideSidebar,
 * and these start a Scroller. Each onDraw pass advances that Scroller and feeds its position back
 * to moveContentTo, which invalidates again until the run ends and nowState takes targetState.
 * nowState keeps the starting state for the whole run, so every offset moveContentTo receives is
 * read relative to it. The owner passes an ActivityGroup context, calls setScreenSize and
 * startMainActivity, and the main activity has to implement
 * BasicSidebarActivityGroup.SidebarListener.
 */
package com.pelmezo.ktvdaren.model;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicSidebarActivityGroup;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.Serializable;

/**
 * Children are placed by hand: onLayout keeps each child where offsetLeftAndRight last put it, so
 * all sliding is done by shifting children, not by scrolling this view.
 */
public class MyViewGroup extends FrameLayout implements Serializable{
		    
    /**
     * Set only by setScreenSize and 0 until then; the right sidebar's placement and rightThreshold
     * both use it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Horizontal release speed in pixels per second, set on ACTION_UP before a show or hide call
     * reads it, and cleared when a run ends.
     */
    private float velocityX;
    /**
     * X of the press that started the current drag; onInterceptTouchEvent and onTouchEvent also
     * use it to tell whether that press was inside an open sidebar.
     */
    private int downX;
    private int downY;
    private int moveOffset;
    /**
     * True from an accepted DOWN until its UP; MOVE and UP are ignored while it is false, so a
     * gesture begun during an animation is dropped.
     */
    private boolean touching;
    /**
     * Becomes true once the gesture has moved more than 20 px horizontally and has been claimed as
     * a sidebar drag.
     */
    private boolean moved;
    private int dragState = 0; // 0:未拖動  1:拖動中
    /**
     * Set by the show and hide calls before a run starts; onDraw copies it into nowState when the
     * Scroller finishes, and moveContentTo reads it while the run is in progress.
     */
    private int targetState = 0; // 拖動的目標狀態
    private int nowState = 0; // 0:隱藏側邊欄  1:顯示左側  2:顯示右側

    private final float sidebarRatio = 0.84f; // 用戶點擊側邊欄，看側邊欄多長
    private VelocityTracker velocityTracker;
    private Scroller scroller;

    /**
     * Created by startMainActivity, so null until then; onMeasure and moveContentTo keep them just
     * outside the main view's edges.
     */
    private ImageView leftShadow;
    private ImageView rightShadow;
    /**
     * Id under which the main activity is registered in the LocalActivityManager.
     */
    private String mainViewTag = "mainview";
    /**
     * Only the Bundle constructor sets this; startMainActivity and getMainActivity dereference it.
     */
    private LocalActivityManager localActivityManager = null;
    private SidebarPanel leftSidebar = null;
    private SidebarPanel rightSidebar = null;
    View mainView = null;
    private View leftSidebarView = null;
    View rightSidebarView = null;
    /**
     * Only stored and returned; the touch and move code checks enableLeftSidebar and
     * enableRightSidebar instead.
     */
    private boolean sidebarEnable = true;
    private boolean enableLeftSidebar = true;
    private boolean enableRightSidebar = false;

    /**
     * Release thresholds, recomputed from measured widths on every onMeasure.
     */
    private int leftThreshold = 0;
    private int rightThreshold = 0;

    private Context context;
    /**
     * True while a Scroller run is set up; dispatchTouchEvent swallows all events and the show and
     * hide methods do nothing while it is set.
     */
    private boolean isAnimating = false;

    private int maxFlingVelocity;
    private int minFlingVelocity;
    
    /**
     * Parallax factor used by updateSidebarPositions to move the sidebars more slowly than the
     * main view.
     */
    private float slideRatio = 0.4f;
    Handler handler = new MyViewGroupHandler(this);
    boolean ready = true;

    /**
     * Leaves context and localActivityManager unset and does not call setWillNotDraw(false), so
     * startMainActivity and the onDraw-driven animation need the Bundle constructor.
     */
    public MyViewGroup(Context context){
        super(context);
        localActivityManager=null;
        leftSidebar = null;
        rightSidebar = null;
        mainView = null;
        leftSidebarView = null;
        rightSidebarView = null;
        sidebarEnable = true;
        enableLeftSidebar = true;
        enableRightSidebar = false;
        leftThreshold = 0;
        rightThreshold = 0;
        isAnimating = false;
        // 取得最大滑動加速度
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * context has to be an ActivityGroup: its LocalActivityManager hosts the main activity, and
     * startMainActivity casts it to BasicSidebarActivityGroup. The Bundle is not read.
     */
    public MyViewGroup(Context context, Bundle savedInstanceState) {
        super(context);
        this.context = context;
        if(localActivityManager == null){
            localActivityManager = ((ActivityGroup)context).getLocalActivityManager();
        }
        leftSidebar = null;
        rightSidebar = null;
        mainView = null;
        leftSidebarView = null;
        rightSidebarView = null;
        sidebarEnable = true;
        enableLeftSidebar = true;
        enableRightSidebar = false;
        leftThreshold = 0;
        rightThreshold = 0;
        isAnimating = false;
        // 取得最大滑動加速度
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // A FrameLayout skips onDraw by default, and onDraw is where the Scroller animation
        // advances, so drawing has to be enabled here.
        this.setWillNotDraw(false);
    }

    public MyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 取得最大滑動加速度
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 取得最大滑動加速度
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Starts the intent in the local manager, hands the group to the new activity as a
     * SidebarListener and adds its window's decor view as the main view.
     */
    public void startMainActivity(Intent intent){

        localActivityManager.startActivity(mainViewTag,intent);
        Activity activity = localActivityManager.getActivity(mainViewTag);
        BasicSidebarActivityGroup.SidebarListener sidebarListener = (BasicSidebarActivityGroup.SidebarListener) activity;
        sidebarListener.onSidebarAttached((BasicSidebarActivityGroup)this.context);
        mainView = activity.getWindow().getDecorView();

        // The shadows are added after the main view, so they draw above it; their horizontal
        // positions are set in onMeasure.
        addView(mainView);
        
        leftShadow = new ImageView(getContext());
        leftShadow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftShadow.setBackgroundDrawable(getResources().getDrawable(R.drawable.sidebar_mainview_leftshadow));

        addView(leftShadow);

        rightShadow = new ImageView(getContext());
        rightShadow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightShadow.setBackgroundDrawable(getResources().getDrawable(R.drawable.sidebar_mainview_rightshadow));
        addView(rightShadow);
    }

    /**
     * Looked up by tag on each call; moveContentTo casts the result to SidebarListener, so the
     * main activity has to implement it.
     */
    public Activity getMainActivity(){
        return localActivityManager.getActivity(mainViewTag);
    }
    
    public View getMainActivityDecorView(){
    	Activity activity = getMainActivity();
    	if(activity!=null){
    		return activity.getWindow().getDecorView();
    	}else{
    		return null;
    	}
    }

    /**
     * Item type 0 attaches the panel's content view as the left sidebar and 1 as the right; null
     * and other types are ignored. Its position is set later by updateSidebarPositions.
     */
    public void addSidebar(SidebarPanel sidebar){
        if(sidebar != null){
            // 0:左側欄  1:右側欄
            if(sidebar.getItemType() == 0){
                leftSidebar = sidebar;
                leftSidebarView = leftSidebar.getContentView();
                addView(leftSidebarView);
            }else if(sidebar.getItemType() == 1){
                rightSidebar = sidebar;
                rightSidebarView = rightSidebar.getContentView();
                addView(rightSidebarView);
            }
        }
    }

    /**
     * Puts the main view's left edge at a position derived from x, moves both shadows to hug its
     * edges, re-places the sidebars and reports the position to the main activity. The final
     * invalidate is what keeps an onDraw-driven run going. Nothing happens until startMainActivity
     * has set mainView.
     */
    public void moveContentTo(int x) {

        if(mainView != null){

            // 取得mainView 左邊距
            int mainviewLeft = mainView.getLeft();

            // In the hidden state x is a raw offset: positive drags open the left sidebar and
            // negative drags open the right one. In the open states (the else branch) x is added
            // to the open position, then clamped between 0 and the sidebar width; from the right
            // state on the way to the left sidebar it may pass 0, up to the left sidebar's width.
            if(nowState == 0){
                // 當前狀態為隱藏狀態
            	if(enableLeftSidebar && (targetState == 1 || x>0)){

                    if(rightSidebarView != null){
                        rightSidebarView.setVisibility(View.GONE);
                    }

                    if(leftSidebarView != null){
                        leftSidebarView.setVisibility(View.VISIBLE);
                        if(leftSidebar != null){
                            leftSidebar.onStateChanged(View.VISIBLE);
                        }

                        // Example: with a 400 px left sidebar, x 550 becomes 400; x -30, reachable
                        // only while targetState is 1, becomes 0.
                        if(x > leftSidebarView.getMeasuredWidth()){
                            x = leftSidebarView.getMeasuredWidth();
                        }

                        x = x < 0 ? 0 : x;
                  
                        // Pins the sidebar at the parent's left edge; updateSidebarPositions then
                        // moves it to its parallax spot.
                        int offset = (0 - leftSidebarView.getLeft());
                        leftSidebarView.offsetLeftAndRight(offset); 
                      
                    }

                    Logger2.log("MyMoveView", "move now_state == MAIN MOVE_TO_LEFT start = " + x);
                    // 設置 mainView 位置
                    mainView.offsetLeftAndRight(x - mainviewLeft);

                    // The left shadow's right edge sits on the main view's left edge, and the
                    // right shadow begins at the main view's right edge.
                    int leftShadowOffset = x - leftShadow.getMeasuredWidth() - leftShadow.getLeft();
                    leftShadow.offsetLeftAndRight(leftShadowOffset); // update layout

                    int rightShadowOffset = x + mainView.getMeasuredWidth() - rightShadow.getLeft();
                    rightShadow.offsetLeftAndRight(rightShadowOffset);

                    updateSidebarPositions();
                    ((BasicSidebarActivityGroup.SidebarListener)getMainActivity()).onSidebarChanged(nowState, targetState, x);
            	}else if(enableRightSidebar &&  (targetState == 2 || x<0)){
            		if(leftSidebarView != null){
            			leftSidebarView.setVisibility(View.GONE);
            			if(leftSidebar != null){
            				leftSidebar.onStateChanged(View.GONE);
            			}
            		}
                    if(rightSidebarView != null){
                    	rightSidebarView.setVisibility(View.VISIBLE);
                        // Example: with a 300 px right sidebar, x -500 becomes -300; x 20,
                        // reachable only while targetState is 2, becomes 0.
                        if(x < (-rightSidebarView.getMeasuredWidth())){
                            x = -rightSidebarView.getMeasuredWidth();
                        }
                        
                        x = x > 0 ? 0 : x;
                       
                        // Pins the right sidebar flush with the screen's right edge; for example,
                        // 1080 - 300 gives a left edge of 780.
                        int offset = (screenWidth - rightSidebarView.getMeasuredWidth())- rightSidebarView.getLeft() ;
                        rightSidebarView.offsetLeftAndRight(offset); 
                    }
                    Logger2.log("MyMoveView", "move now_state == MAIN MOVE_TO_RIGHT start = " + x);
                    // 設置 mainView 位置
                    mainView.offsetLeftAndRight(x - mainviewLeft);

                    int leftShadowOffset = x - leftShadow.getMeasuredWidth() - leftShadow.getLeft();
                    leftShadow.offsetLeftAndRight(leftShadowOffset); // update layout

                    int rightShadowOffset = x + mainView.getMeasuredWidth() - rightShadow.getLeft();
                    rightShadow.offsetLeftAndRight(rightShadowOffset);

                    updateSidebarPositions();
                    ((BasicSidebarActivityGroup.SidebarListener)getMainActivity()).onSidebarChanged(nowState, targetState, x);
            	}else{
            		// Neither side can take x, so any pending open is dropped and the main view
            		// snaps back to 0.
            		targetState = 0;
                    Logger2.log("MyMoveView", "move now_state == MAIN MOVE_TO_REST start = " + x);
                    // The sidebar on the side the main view is still shifted to stays visible
                    // while the main view snaps back.
                    if(mainviewLeft > 0){
                        if(leftSidebarView != null && enableLeftSidebar){
                            leftSidebarView.setVisibility(View.VISIBLE);
                            if(leftSidebar != null){
                                leftSidebar.onStateChanged(View.VISIBLE);
                            }
                        }
                    }
                    if(mainviewLeft < 0){
                        if(rightSidebarView != null && enableRightSidebar){
                            rightSidebarView.setVisibility(View.VISIBLE);
                        }
                    }
                    // With both sidebars disabled, no view is moved and no listener call is made.
                    if(enableLeftSidebar || enableRightSidebar){

                    	int offset = (0 - mainviewLeft);
                        mainView.offsetLeftAndRight(offset);

                        int leftShadowOffset = 0 - leftShadow.getMeasuredWidth() - leftShadow.getLeft();
                        leftShadow.offsetLeftAndRight(leftShadowOffset); 

                        int rightShadowOffset = 0 + mainView.getMeasuredWidth() - rightShadow.getLeft();
                        rightShadow.offsetLeftAndRight(rightShadowOffset); 

                        updateSidebarPositions();
                        ((BasicSidebarActivityGroup.SidebarListener)getMainActivity()).onSidebarChanged(nowState, targetState, 0);
                    }
            	}    
            }else{
            	// In an open state, x is relative to the open position. For the left side, it is
            	// added to the sidebar width: with a width of 400, x -150 gives 250, and x 100
            	// gives 500, clamped to 400.
            	int moveX = 0;
            	if(nowState == 1){
            		if(leftSidebarView != null){
            			moveX = (leftSidebarView.getMeasuredWidth() + x);
            			if(moveX > leftSidebarView.getMeasuredWidth()){
            				moveX = leftSidebarView.getMeasuredWidth();
            			}
            			if(moveX < 0){
                        	moveX = 0;
                        }
            			x = moveX;
            		}
            	}else{
            		if(rightSidebarView != null){
            			// For the right side, x is added to minus the width: with a width of 300,
            			// x 100 gives -200.
            			moveX = (-rightSidebarView.getMeasuredWidth()) + x;
            			if(moveX < (-rightSidebarView.getMeasuredWidth())){
            				moveX = -rightSidebarView.getMeasuredWidth();
             			}
            			// The main view may pass 0 only during a right-to-left run (targetState
            			// 1), which lets it travel on to the left open position. With a width of
            			// 300, x 500 gives 200, which is kept only in that case and otherwise
            			// becomes 0.
            			if(moveX > 0 && targetState != 1){
            				moveX = 0;
            			}
            			x = moveX;
            		}
            	}
            	
                Logger2.log("MyMoveView", "move now_state == Other");
                // 移動主視圖到指定位置
                int offset = (x - mainView.getLeft());
                mainView.offsetLeftAndRight(offset); // offset

                int leftShadowOffset = x - leftShadow.getMeasuredWidth() - leftShadow.getLeft();
                leftShadow.offsetLeftAndRight(leftShadowOffset); 

                int rightShadowOffset = x + mainView.getMeasuredWidth() - rightShadow.getLeft();
                rightShadow.offsetLeftAndRight(rightShadowOffset); // update layout

                 updateSidebarPositions();
                 ((BasicSidebarActivityGroup.SidebarListener)getMainActivity()).onSidebarChanged(nowState, targetState, mainviewLeft);
            }
            
            // During an animation, this redraw request schedules the next onDraw, which advances
            // the Scroller again.
            this.invalidate();
        }
    }
    
    // 側邊欄跟隨主視圖按比例移動
    private void updateSidebarPositions(){
        if(leftSidebarView != null){
        	// The left sidebar's left becomes (mainLeft - width) * slideRatio, so it moves at 0.4
        	// of the main view's speed. With a width of 400, it is at -160 when mainLeft is 0 and
        	// at 0 when mainLeft is 400.
        	int offset = (int) (((mainView.getLeft() - leftSidebarView.getWidth()) * slideRatio) - leftSidebarView.getLeft());
            leftSidebarView.offsetLeftAndRight(offset);
        }
        if(rightSidebarView != null){
        	// The right sidebar's left becomes (-mainLeft - width) / 0.6 + mainRight. With a width
        	// of 300 and a 1080 px main view, mainLeft 0 gives 580, and mainLeft -300 gives 780,
        	// flush with a 1080 px screen.
        	int offset = (int) (((-mainView.getLeft() - rightSidebarView.getWidth())/(1-slideRatio) + mainView.getRight()) - rightSidebarView.getLeft());
            rightSidebarView.offsetLeftAndRight(offset); // offset
        }
    }

    /**
     * Re-lays each child at its current left and top with its measured size instead of letting
     * FrameLayout reset positions. This keeps the shifts from moveContentTo,
     * updateSidebarPositions and onMeasure in place across a layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(rightSidebarView != null){
        	rightSidebarView.layout(rightSidebarView.getLeft(), rightSidebarView.getTop(),
            		rightSidebarView.getLeft() + rightSidebarView.getMeasuredWidth() , rightSidebarView.getTop() + rightSidebarView.getMeasuredHeight());

        }
        if(leftSidebarView != null){
        	leftSidebarView.layout(leftSidebarView.getLeft(), leftSidebarView.getTop(),
            		leftSidebarView.getLeft() + leftSidebarView.getMeasuredWidth() , leftSidebarView.getTop() + leftSidebarView.getMeasuredHeight());
        }
        if(mainView != null){
            mainView.layout(mainView.getLeft(), mainView.getTop(),
            		mainView.getLeft() + mainView.getMeasuredWidth() , mainView.getTop() + mainView.getMeasuredHeight());

        }
        if(leftShadow != null){
            leftShadow.layout(leftShadow.getLeft(), leftShadow.getTop(), 
            		leftShadow.getLeft() + leftShadow.getMeasuredWidth() , leftShadow.getTop() + leftShadow.getMeasuredHeight());

        }

        if(rightShadow != null){
            rightShadow.layout(rightShadow.getLeft(), rightShadow.getTop(), 
            		rightShadow.getLeft() + rightShadow.getMeasuredWidth() , rightShadow.getTop() + rightShadow.getMeasuredHeight());

        }
    }

    /**
     * After the normal FrameLayout measure, re-measures the shadows at their natural width and
     * moves them against the main view's edges, then derives the release thresholds from the
     * measured widths.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(leftShadow != null){
            LayoutParams layoutParams = (LayoutParams) leftShadow.getLayoutParams();
            // The LayoutParams width is WRAP_CONTENT (-2); in UNSPECIFIED mode the size in the
            // spec is ignored, so the shadow takes the width of its drawable.
            int widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.UNSPECIFIED);
            leftShadow.measure(widthSpec, heightMeasureSpec);
            if(mainView != null){
            	int left = mainView.getLeft() - leftShadow.getMeasuredWidth() - leftShadow.getLeft()  ;
                leftShadow.offsetLeftAndRight(left);
                this.invalidate();
            }
        }

        if(rightShadow != null){
            LayoutParams layoutParams = (LayoutParams) rightShadow.getLayoutParams();
            int widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.UNSPECIFIED);
            rightShadow.measure(widthSpec, heightMeasureSpec);
            if(mainView != null){
            	int left = mainView.getLeft() + mainView.getMeasuredWidth() - rightShadow.getLeft();
            	rightShadow.offsetLeftAndRight(left); 
                this.invalidate();
            }
        }

        if(leftSidebarView != null){
            // Example: a 400 px left sidebar gives 200; on a slow release, the left sidebar opens
            // or stays open when the main view's left is at least 200.
            leftThreshold = (int) (leftSidebarView.getMeasuredWidth() / 2f);
        }

        // Example: a 1080 px screen, a 300 px right sidebar and a 1080 px main view give -240.
        // From hidden, the right side opens when mainLeft <= 240 - 300 = -60, a 60 px drag; once
        // open, it stays open while mainLeft <= -240.
        if(rightSidebarView != null){
            // threshold = screen width - 80% of the right sidebar width - main view width
            rightThreshold = screenWidth - (int)(rightSidebarView.getMeasuredWidth() * 0.8f) - mainView.getMeasuredWidth();
        }
    }

    /**
     * 分發觸摸事件
     * @param ev  傳入的觸摸事件MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

    	// While a run is active, every event is consumed and touching is cleared, so the rest of
    	// that gesture is ignored until a new DOWN.
    	if(isAnimating){
    		Logger2.log("MyViewGroupLOG", "isAimationMoving = "+isAnimating);
    		touching = false;
    		return true;
    	}
    	
    	boolean needTransferEvent = false;
        // multi-touch events are not handled
        int pointerCount = ev.getPointerCount();
        // A second pointer makes this return false without passing the event to children.
        if(pointerCount > 1){
        	return needTransferEvent;
        }

    	int action = ev.getAction();
    	
        // Created lazily and recycled on UP or CANCEL, so a gesture normally gets a fresh tracker.
        if (velocityTracker == null) {
            //返回一個VelocityTracker對象來監測用戶滑動的速度
            velocityTracker = VelocityTracker.obtain();
        }
        //獲取用戶的滑動速度
        velocityTracker.addMovement(ev);

        //得到當前觸摸狀態
        switch (action) {
        	case MotionEvent.ACTION_DOWN: {

                
                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();
                downY = currentY;
                moveOffset = 0;
                velocityX = 0;
                touching = true;

                // A drag can begin only when at least one sidebar is enabled. downX is recorded
                // only here, so it stays the start point of the current drag.
                if (dragState == 0 && (enableLeftSidebar || enableRightSidebar)) {

                    dragState = 1;
                    downX = currentX;
                    moved = false;
                }

                
                // Children still see the DOWN, but while a sidebar is open true is returned in
                // every case. The rest of the gesture then keeps arriving here, where
                // onInterceptTouchEvent and onTouchEvent can close the sidebar.
                if (nowState == 1 && leftSidebarView != null) {
                    if (downX >= 0 && downX < leftSidebarView.getMeasuredWidth()) {
                        super.dispatchTouchEvent(ev);
                        return true;
                    }else{
                    	super.dispatchTouchEvent(ev);
                        return true;
                    }
                } else if (nowState == 2 && rightSidebarView != null) {
                	super.dispatchTouchEvent(ev);
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            }
            case MotionEvent.ACTION_MOVE: {
                // 未按下休息
                if (!touching)
                    return true;

                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();

                // Once a horizontal drag is claimed, children stop receiving MOVE events. Before
                // that, they get each move, and a child that consumes one keeps the drag from
                // starting.
                boolean handledByChild = (((enableLeftSidebar || enableRightSidebar) && moved && dragState == 1)) ? false
                        : super.dispatchTouchEvent(ev);
                
                if ((enableLeftSidebar || enableRightSidebar) && !handledByChild) {
                    if (!moved) {
                        // A mostly vertical move is left alone, and only more than 20 px of
                        // horizontal travel claims the drag. For example, 25 px right and 10 px
                        // down claims it, while 15 px right and 30 px down does not.
                        if (Math.abs(currentY - downY) > Math.abs(currentX - downX)) {
                            return true;
                        }
                        
                        if (Math.abs(currentX - downX) > 20) {
                            moved = true;
                        }
                    }
                    if (moved) {
                        if (dragState == 1 && Math.abs(currentX - downX) > 0) {
                            moved = true;

                            int x = currentX - downX;
                            // Pulling further toward a side that is already open clears moved.
                            // moveContentTo clamps such a move to no change, and unless a later
                            // move reverses, the release is handled as a tap.
                            if(x > 0 && nowState == 1){
                            	moved = false;
                            }
                            if(x < 0 && nowState == 2){
                            	moved = false;
                            }
                            moveContentTo(x);

                        } else
                            return true;
                    } else
                        return true;

                    return true;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {

                if (!touching)
                    return true;

                touching = false;

                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();

                //設置了當前速度計算單位為每秒1000個像素
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                velocityX = velocityTracker.getXVelocity(0);
                Log.d("MyViewGroupLOG", "velocity = "+velocityX);

                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (dragState == 1) {
                    // A press that never became a drag is passed on whole to the children as a
                    // tap, and no snap run starts.
                    if (!moved) {
                        super.dispatchTouchEvent(ev);
                        dragState = 0;
                        return true;
                    }
                    
                    int x = currentX;

                    int mainviewLeft = mainView == null ? 0 : mainView.getLeft();

                    // velocityX has to be set before these calls, because showLeftSidebar and
                    // hideSidebar read it to choose a fling-shaped run over a fixed-speed one. A
                    // fast release decides by direction alone; a slow one compares the main view's
                    // left with the thresholds from onMeasure.
                    if(Math.abs(velocityX) >= minFlingVelocity){
                    	// With the main view shifted left, a leftward fling opens the right
                    	// sidebar if it is enabled, and any other fast release closes it.
                    	if(mainviewLeft < 0){
	                    	if(velocityX < 0 && enableRightSidebar){
	                    		showRightSidebar(false);
	                    	}else{
	                    		hideSidebar(false);
	                    	}
	                    }else{
	                    	// At or right of 0, a leftward fling closes and a rightward one opens
	                    	// the left sidebar; if the left sidebar is disabled, nothing is
	                    	// started.
	                    	if(velocityX < 0){
	                    		hideSidebar(false);
	                    	}else{
	                    		if(enableLeftSidebar){
		                            showLeftSidebar(false);
		                        }
	                    	}
	                    }
                    }
                    else if (nowState == 0) {

                        if(mainviewLeft >= leftThreshold && enableLeftSidebar){
                            showLeftSidebar(false);
                        }
                        else if(rightSidebarView != null && mainviewLeft <= (-rightThreshold-rightSidebarView.getMeasuredWidth())){
            				if(enableRightSidebar){
            					showRightSidebar(false);
            				}
                        }
                        else{
                            hideSidebar(false);
                        }
                    }
                    else if (nowState == 1) {
                        if(mainviewLeft >= leftThreshold && enableLeftSidebar){
                            showLeftSidebar(false);
                           }
                        else{
                            hideSidebar(false);
                        }
                    }
                    else if(nowState == 2){
                    	
                        if(mainviewLeft <= rightThreshold && enableRightSidebar){
                           showRightSidebar(false);
                        }
                        else{
                            hideSidebar(false);
                        }
                       
                    }
                    // Turned into CANCEL so that children which received the DOWN drop their
                    // pressed state instead of seeing a click at the end of a drag.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                dragState = 0;
                return super.dispatchTouchEvent(ev);
            }
            // Recycles the tracker and falls through to the final pass to the children.
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                default:
                    break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reached for events that no child consumed or that onInterceptTouchEvent took. A release
     * whose press, taken from downX, landed outside an open sidebar closes it; an exception is
     * printed and false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dis = false;
        try{
        	 // 当出了phone sidebar的list以外空间点击时，关闭sidebar
            if(nowState == 1 && leftSidebarView != null && downX >= leftSidebarView.getMeasuredWidth()  && downX < screenWidth 
            		&& event.getAction() == MotionEvent.ACTION_UP ){
            		hideSidebar(false);
            }
             // 当出了phone sidebar的list以外空间点击时，关闭sidebar
            if(nowState == 2 && rightSidebarView != null && downX >= 0 && downX < (screenWidth - rightSidebarView.getMeasuredWidth()) 
            		&& event.getAction() == MotionEvent.ACTION_UP ){
            	hideSidebar(false);
            }
            dis = super.onTouchEvent(event);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }        
        return dis;
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		
        // 側邊欄打開時，攔截側邊欄以外區域的觸摸
        if(enableLeftSidebar && nowState == 1 && leftSidebarView != null){
            // downX is recorded by dispatchTouchEvent before super is called, so it holds this
            // gesture's press point. A press outside the open left sidebar is intercepted, which
            // keeps the shifted main view from reacting and sends the gesture to onTouchEvent.
            if(downX >= 0 && downX < leftSidebarView.getMeasuredWidth()){
                return super.onInterceptTouchEvent(ev);
            }else{
                return true;
            }
        }
        if(enableRightSidebar && nowState == 2 && rightSidebarView != null){
        	// Inside means a downX above screenWidth - width and up to screenWidth; for example,
        	// 1080 and 300 give 781 to 1080.
        	if(downX > (screenWidth - rightSidebarView.getMeasuredWidth()) && downX <= screenWidth){
            	return super.onInterceptTouchEvent(ev);
            } else {
            	return true;
            }
        }
        // While hidden with an open pending, touches go to this view instead of its children.
        if(nowState == 0 && targetState != 0){
        	return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True once the current gesture has been claimed as a horizontal drag.
     */
    public boolean getIsMoved(){
        return moved;
    }

    /**
     * Each pass moves the content to the Scroller's current x, and the invalidate in moveContentTo
     * schedules the next pass. When the run ends, the Scroller is dropped, nowState takes
     * targetState and the panels are told whether they were shown or hidden.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	if (scroller != null){
    		if (scroller.computeScrollOffset()) {
    			moveContentTo(scroller.getCurrX());
            } else{
            	scroller = null;
            	isAnimating = false;
                velocityX = 0;
            	switch (targetState) {
            	// Fully hidden: both sidebars become GONE so they neither draw nor take touches,
            	// and both panels get onHide.
            	case 0:
            		nowState = 0;
            	    if(leftSidebarView != null){
            	    	leftSidebarView.setVisibility(View.GONE);
            	    	if(leftSidebar != null){
            	    		leftSidebar.onStateChanged(View.GONE);
            	    	}
            	    }

             	    if(rightSidebarView != null){
             	    	rightSidebarView.setVisibility(View.GONE);
             	    }
             	    
            	    if(leftSidebar != null){
            	    	leftSidebar.onHide();
            	    }
            	    if(rightSidebar != null){
            	    	rightSidebar.onHide();
            	    }
            		break;

            	case 1:
            		nowState = 1;
            		if(leftSidebar != null){
            			leftSidebar.onShow();
            		}
            		break;
            	case 2:
            		nowState = 2;
            		if(rightSidebar != null){
            			rightSidebar.onShow();
            		}
            		break;
            	default:
            		break;
            	}
            }
        }
    	isAnimating = false;
    }

    /**
     * 顯示左側欄
     * @param animate boolean
     */
    public void showLeftSidebar(boolean animate) {

    	 // Runs only when no run is active. start and stop are in the coordinates that
    	 // moveContentTo uses for the current nowState, which stays unchanged until the run ends.
    	 if(!isAnimating){
    	      int start = 0, stop = 0;
			  targetState = 1;
		      switch (nowState) {
		          // Hidden: the raw main-view left runs from its current spot to the sidebar
		          // width.
		          case 0:{
		              start = mainView.getLeft();
		              stop = leftSidebarView.getWidth();
		              break;
		          }
		          // Left open: offsets from the open position, ending at 0.
		          case 1:{
		              stop = 0;
		              start = (mainView.getLeft() - leftSidebarView.getWidth());
		              break;
		          }
		          case 2:{
		              // Right open: start simplifies to mainLeft + right width, and stop to left
		              // width + right width. With 400, 300 and mainLeft -300, the run is 0 to 700,
		              // which moveContentTo turns into a main-view left of -300 to 400.
		              start = mainView.getRight() - (mainView.getWidth() - (rightSidebarView == null ? 0 : rightSidebarView.getWidth()));
		              stop = mainView.getWidth() + leftSidebarView.getWidth() - (mainView.getWidth() - (rightSidebarView == null ? 0 : rightSidebarView.getWidth()));
		              break;
		          }
		      }
		      
		      if(leftSidebarView != null){
		    	  leftSidebarView.setVisibility(View.VISIBLE);
		    	  if(leftSidebar != null){
		    		  leftSidebar.onStateChanged(View.VISIBLE);
		    	  }
		      }

		      if(rightSidebarView != null){
		    	  rightSidebarView.setVisibility(View.GONE);
		      }
		    
		    // An existing Scroller is aborted and reused, so a new run replaces the old one.
		    if(scroller != null){
		    	scroller.abortAnimation();
		    }else{
		    	scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
		    }

		    // A rightward release faster than the minimum uses the fling curve, retargeted to
		    // stop, and lasts distance over speed: 300 px at 1500 px/s takes about 200 ms.
		    // Otherwise, a full sidebar width takes 300 ms, so 300 px of a 400 px sidebar takes
		    // 225 ms.
		    if(velocityX > minFlingVelocity){
			    scroller.fling(start, 0, (int)velocityX, 0, 0, Integer.MAX_VALUE, 0, 0); 
			    scroller.setFinalX(stop);
		    	scroller.extendDuration((stop-start)*1000/(int)velocityX);
		    }else{
		    	scroller.startScroll(start, 0, stop - start, 0, Math.abs(stop - start) * 300/leftSidebarView.getWidth());
		    }
		    
		   	isAnimating = true;
		   
		    invalidate();
    	 }
    }
    
    /**
     * Does not check isAnimating. Without animate, it jumps straight to the open right state: the
     * sidebar is flush with the screen's right edge, the main view sits just left of it, and
     * nowState becomes 2 at once. With animate, it posts a ScrollRunnable to the handler with no
     * delay.
     */
    public void showRightSidebar(boolean animate){ 
    	targetState = 2;
    	 if(!animate){
    		 int start = (int)(sidebarRatio * screenWidth) * -1;

             if(leftSidebarView != null){
                 leftSidebarView.setVisibility(View.GONE);
                 if(leftSidebar != null){
                     leftSidebar.onStateChanged(View.GONE);
                 }
                 int offset = (0 - leftSidebarView.getLeft());
                 leftSidebarView.offsetLeftAndRight(offset);
             }
          
             if(rightSidebarView != null){
                 rightSidebarView.setVisibility(View.VISIBLE);
                 int offset = (screenWidth - rightSidebarView.getMeasuredWidth()) - rightSidebarView.getLeft();
                 rightSidebarView.offsetLeftAndRight(offset);
             }
             
             
             if(mainView != null && rightSidebarView != null){

                 // Example: with a 1080 px screen, a 300 px sidebar and a 1080 px main view, the
                 // main view's left becomes -300 and the left shadow ends at -300.
                 int mainviewLeft = (screenWidth - rightSidebarView.getMeasuredWidth() - mainView.getMeasuredWidth()) - mainView.getLeft();
                 mainView.offsetLeftAndRight(mainviewLeft); 

                 int leftShadowOffset = (screenWidth - rightSidebarView.getMeasuredWidth() - mainView.getMeasuredWidth() - leftShadow.getMeasuredWidth()) - leftShadow.getLeft();
                 leftShadow.offsetLeftAndRight(leftShadowOffset); // update layout

                 int rightShadowOffset = (screenWidth - rightSidebarView.getMeasuredWidth()) - rightShadow.getLeft();
                 rightShadow.offsetLeftAndRight(rightShadowOffset); // update layout

                 ((BasicSidebarActivityGroup.SidebarListener)getMainActivity()).onSidebarChanged(nowState, targetState, -rightSidebarView.getMeasuredWidth());
             }
             
             nowState = 2;
             invalidate();
             if(rightSidebar != null){
                 rightSidebar.onShow();
             }
    	 } else {
             handler.postDelayed(new ScrollRunnable(this), 0);
         }
    }

    /**
     * 隐藏左/右边栏
     */
    public void hideSidebar(boolean animate) {
    	// Mirrors showLeftSidebar, with stop chosen so that moveContentTo ends at a main-view left
    	// of 0.
    	if(!isAnimating){
    		int start = 0, stop = 0;
        	targetState = 0;
            switch (nowState) {
                case 1:{
                    // Example: a 400 px width and mainLeft 400 run from 0 to -400, which becomes a
                    // main-view left of 400 to 0.
                    start = (mainView.getLeft() - leftSidebarView.getWidth());
                    stop = -leftSidebarView.getWidth();
                    break;
                }
                case 0:{
                    start = mainView.getLeft();
                    stop = 0;
                    break;
                }
                case 2:{
                    // start is mainLeft + right width; a 300 px width and mainLeft -300 run from 0
                    // to 300, which becomes -300 to 0.
                    start = mainView.getRight() - (mainView.getWidth() - (rightSidebarView == null ? 0 : rightSidebarView.getWidth()));
                	stop = rightSidebarView == null ? 0 : rightSidebarView.getWidth();
                    break;
                }
            }
            	if(scroller != null){
                	scroller.abortAnimation();
                }else{
                	scroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
                }
            	int dx ;
            	// Only a leftward release faster than the minimum uses the fling curve, bounded
            	// above by start; its duration is distance over speed, as in showLeftSidebar.
            	if(velocityX < -minFlingVelocity){
                    scroller.fling(start, 0, (int)velocityX, 0, Integer.MIN_VALUE, start, 0, 0);
                    scroller.setFinalX(stop);
                	dx = Math.abs(stop-start)*1000/(-(int)velocityX);
                    scroller.extendDuration(dx);
            	}else{
            		// Otherwise, 300 ms per full width of the sidebar on the side the main view is
            		// shifted to: 200 px back across a 400 px left sidebar takes 150 ms. Already
            		// at 0, the duration is 0.
            		dx = Math.abs(stop-start)*300;
            		if(mainView.getLeft() < 0){
            			if(rightSidebarView == null){
            				dx = 300;
            			}else{
            				dx = dx/rightSidebarView.getWidth();
            			}

                    } else if(mainView.getLeft() > 0){
                    	dx = dx/leftSidebarView.getWidth();
                    } else{
                    	dx = 0;
                    }
        	        scroller.startScroll(start, 0, stop - start, 0, dx);
            	}
                isAnimating = true;
                invalidate();
    	}
    }

	/**
	 * Should run before the right sidebar is placed or measured, because its position and
	 * rightThreshold use screenWidth. It also keeps the screen on while this view is shown.
	 */
	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
        this.screenHeight = height;
        setKeepScreenOn(true);
	}

    /**
     * 0 means hidden, 1 left open and 2 right open. It changes only when a run finishes in onDraw
     * or when showRightSidebar jumps without animating.
     */
    public int getNowState() {
        return nowState;
    }

    public void setSidebarEnable(boolean enable) {
        sidebarEnable = enable;
    }

    public boolean getSidebarEnable(){
        return sidebarEnable;
    }

    /**
     * Returns the SidebarPanel given to addSidebar for the left side, or null.
     */
    public SidebarPanel getLeftSidebarView(){
        return leftSidebar;
    }

    public SidebarPanel getRightSidebarView(){
        return rightSidebar;
    }

    /**
     * Read by the touch handlers and moveContentTo; changing it does not move or hide a sidebar
     * that is already open.
     */
    public void setmEnableLeftSidebar(boolean enableLeftSidebar){
        this.enableLeftSidebar = enableLeftSidebar;
    }

    public void setmEnableRightSidebar(boolean enableRightSidebar){
        this.enableRightSidebar = enableRightSidebar;
    }
}
