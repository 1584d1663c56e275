/*
 * A ScrollView whose single child is made taller than the view by childExtraHeight. For each
 * gesture it decides whether to scroll itself or forward events straight to the child. touchTarget
 * holds that decision: 0 is undecided, 1 means the ScrollView handles the rest of the gesture, and
 * 2 means the child does. Every ACTION_DOWN resets it to 0. While undecided, the code waits for
 * movement past the touch slop. Horizontal drags are offered to the child, and vertical drags are
 * referred to the TargetDetector set through setTargetDetecter, together with whether the scroll
 * sits at the top, middle or bottom. Without a detector it behaves as a plain ScrollView.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 解决左右滑动和上下滑动冲突的辅助滚动界面
 * childHeight <= parentHeight时，由子界面处理
 */
public class ContainerScrollView extends ScrollView {

	/**
	 * The decision returned uses the same codes as touchTarget, so the container stores it as its
	 * new state.
	 */
	public static interface TargetDetector{
		/**
		 * 根据目前滑动状态和滑动的方向，判断该界面应该接收，还是交给子界面处理
		 * @param status 滑动到界面的状态： 0-top 1-middle 2-bottom
		 * @param eventType 0-down 2-move
		 * @param direction eventType为0时，direction无效。否则，大于0为下，小于0为上
		 * @return 0-swallowed 1-intercept 2-ignore
		 */
		public int decideIntercept(ContainerScrollView parent, int status , int eventType , float direction);
	}
	
	/**
	 * Lets an inner ListView and the container share vertical drags: the container scrolls until
	 * it reaches its bottom, and the list scrolls once the container is there.
	 */
	public static class ListViewTargetDetector implements TargetDetector{

		private ListView listView;
		public ListViewTargetDetector(ListView listView) {
			this.listView = listView;
		}
		
		@Override
		public int decideIntercept(ContainerScrollView parent, int status,
				int eventType, float direction) {
			boolean allowChildMotion;
			int allowResult;
			
			switch(status){
			case 0:
				if (eventType == MotionEvent.ACTION_DOWN){
					allowResult = 0;
				}else if (eventType == MotionEvent.ACTION_MOVE){
					// At the top, a downward drag cannot scroll the container further, so it goes
					// to the list; an upward drag also goes to the list while its first row is
					// pushed below its top edge.
					if (direction > 0){
						allowResult = 2;
					}else if (listView.getChildCount() != 0 && listView.getChildAt(0).getTop() > 0){
						allowResult = 2;
					}else{
						allowResult = 1;
					}
				}else{
					// Other events keep the current decision.
					allowResult = parent.getTouchTarget();
				}
				break;
				
			case 1:
				// In the middle of its range the container neither locks nor hands off; 0 makes
				// the caller let the ScrollView scroll while the gesture stays undecided.
				allowResult = 0;
				break;
			
			case 2:
				if (eventType == MotionEvent.ACTION_DOWN){
					allowResult = 0;
				}else if (eventType == MotionEvent.ACTION_MOVE){
					if (direction > 0){
						// At the bottom, a downward drag goes back to the container only if the
						// list is empty or shows its first row with the top edge not above the
						// list's top, meaning the list cannot scroll up any further.
						allowChildMotion= listView.getCount() == 0 ? true : listView.getFirstVisiblePosition() == 0 ? listView.getChildAt(0).getTop() >= 0 : false;
						allowResult = allowChildMotion?1:2;
					}else{
						// An upward drag at the bottom always goes to the list.
						allowResult = 2;
					}
				}else{
					allowResult = parent.getTouchTarget();
				}
				break;
			default:
				allowResult = parent.getTouchTarget();
				break;
			}
			
			return allowResult;
		}
		
	}
	/**
	 * 决策器，决策事件的分发
	 */
	private TargetDetector targetDetector;
	private float touchDownX;//用于判断用户是否已经开始滑动行为
	private float touchDownY;
	private float lastTouchY;
	/**
	 * Height added to the child's measured height, which is exactly how far the container can
	 * scroll.
	 */
	private int childExtraHeight;
	/**
	 * 目前的事件接收类型 
	 * 	0-手势尚未明确，暂持有事件队列
	 * 	1-接收并消费事件
	 * 	2-事件不屑，以备子界面分配
	 */
	private int touchTarget = 0;
	private int lastStatus = 0;
	/**
	 * First child, cached on first use.
	 */
	private View childView = null;
	
	/**
	 * Minimum distance in pixels a finger must move from the down point before the gesture counts
	 * as a drag.
	 */
	private int touchSlop;

	public ContainerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		touchSlop = viewConfiguration.getScaledTouchSlop();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			ret = dispatchLegacy(ev);
		}else{
			if (ev.getAction() == MotionEvent.ACTION_DOWN){
				// Each new gesture starts undecided.
				touchTarget = 0;
			}
			// Once a gesture is locked to 1, all its later events go straight to the ScrollView.
			if (targetDetector == null || touchTarget == 1 || getChildCount() == 0 ){
				ret = super.dispatchTouchEvent(ev);
			}else if ( touchTarget == 2){
				ret = dispatchToChild(ev);
			}else{
				if (childView == null){
					childView = getChildAt(0);
				}
				// A child no taller than the container leaves nothing to scroll, so the whole
				// gesture is given to the child.
				if (childView.getHeight() <= getHeight()){
					touchTarget = 2;
					ret = dispatchToChild(ev);
				}else{
					switch(ev.getAction()){
					case MotionEvent.ACTION_DOWN:
						touchDownX = ev.getX();
						touchDownY = ev.getY();
						lastTouchY = touchDownY;
						touchTarget = targetDetector.decideIntercept(this,  getStatus(),  MotionEvent.ACTION_DOWN, 0);
						if (touchTarget == 2){
							ret = dispatchToChild(ev);
						}else if(touchTarget == 1){
							ret = super.dispatchTouchEvent(ev);
						}else{
							ret = super.dispatchTouchEvent(ev);
						}
						break;
						
					case MotionEvent.ACTION_MOVE: 
						 float newY = ev.getY();
						
						 final float xDiff = ev.getX() - touchDownX;
						 final float yDiff = ev.getY() - touchDownY;
						 // Distances are measured from the down point, not from the previous
						 // event; with a slop of 16, a move from y 100 to y 110 is still under it.
						 boolean xMoved = Math.abs(xDiff) >= touchSlop;
						 boolean yMoved = Math.abs(yDiff) >= touchSlop;
						 lastTouchY = newY;
						 if (xMoved || yMoved) {
							 // A drag at least as horizontal as it is vertical is offered to the
							 // child; if the child consumes it the gesture locks to the child,
							 // otherwise to the ScrollView.
							 if (Math.abs(xDiff) >= Math.abs(yDiff) ){
									ret = dispatchToChild(ev);
									if (ret){
										touchTarget = 2;
									}else{
										touchTarget = 1;
									}
							 }else{
								 // yDiff is positive when the finger has moved down since the down
								 // event.
								 touchTarget = targetDetector.decideIntercept(this,  getStatus(),  MotionEvent.ACTION_MOVE, yDiff);
								 if ( touchTarget == 2){
									ret = dispatchToChild(ev);
									if (ret){
										touchTarget = 2;
									}else{
										// The child refused the drag, so the gesture goes back to
										// undecided and the ScrollView takes this event; the next
										// move asks the detector again.
										touchTarget = 0;
										ret = super.dispatchTouchEvent(ev);
									}
								}else if(touchTarget == 1){
									ret = super.dispatchTouchEvent(ev);
								}else{
									ret = super.dispatchTouchEvent(ev);
								}
							 }
						 }else{
							// 尚未超过滑动阈值，事件被吞掉
							ret = true;
						 }
						break; 
					default:
						ret = super.dispatchTouchEvent(ev);
						break ;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Applies the same rules before Honeycomb, with three differences: the detector is used even
	 * when the child is not taller, the down point is recorded only for undecided gestures, and
	 * moves under the slop pass to the ScrollView instead of being swallowed.
	 */
	private boolean dispatchLegacy(MotionEvent ev) {
		boolean ret;
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			touchTarget = 0;
		}
		if (targetDetector == null || touchTarget == 1 || getChildCount() == 0 ){
			ret = super.dispatchTouchEvent(ev);
		}else if ( touchTarget == 2){
			ret = dispatchToChild(ev);
		}else{
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				touchTarget = targetDetector.decideIntercept(this,  getStatus(),  MotionEvent.ACTION_DOWN, 0);
				if (touchTarget == 2){
					ret = dispatchToChild(ev);
				}else if(touchTarget == 1){
					ret = super.dispatchTouchEvent(ev);
				}else{
					touchDownX = ev.getX();
					touchDownY = ev.getY();
					lastTouchY = touchDownY;
					ret = super.dispatchTouchEvent(ev);
				}
				break;
				
			case MotionEvent.ACTION_MOVE: 
				 float newY = ev.getY();
				
				 final float xDiff = ev.getX() - touchDownX;
				 final float yDiff = ev.getY() - touchDownY;
				 boolean xMoved = Math.abs(xDiff) >= touchSlop;
				 boolean yMoved = Math.abs(yDiff) >= touchSlop;
				 lastTouchY = newY;
				 if (xMoved || yMoved) {
					 if (Math.abs(xDiff) >= Math.abs(yDiff) ){
							ret = dispatchToChild(ev);
							if (ret){
								touchTarget = 2;
							}else{
								touchTarget = 1;
							}
					 }else{
						 touchTarget = targetDetector.decideIntercept(this,  getStatus(),  MotionEvent.ACTION_MOVE, yDiff);
						 if ( touchTarget == 2){
							ret = dispatchToChild(ev);
							if (ret){
								touchTarget = 2;
							}else{
								touchTarget = 0;
								ret = super.dispatchTouchEvent(ev);
							}
						}else if(touchTarget == 1){
							ret = super.dispatchTouchEvent(ev);
						}else{
							ret = super.dispatchTouchEvent(ev);
						}
					 }
				 }else{
					ret = super.dispatchTouchEvent(ev);
				 }
				break; 
			default:
				ret = super.dispatchTouchEvent(ev);
				break ;
			}
		
		}
		return ret;
	}
	private boolean dispatchToChild(MotionEvent ev) {
		if (childView == null){
			childView = getChildAt(0);
		}
		
		// Converts to the child's coordinates by adding the scroll offset and removing the child's
		// left edge; with scrollY 150, a touch at y 40 reaches the child at y 190. The offset is
		// undone afterwards because the caller may still pass the same event to
		// super.dispatchTouchEvent.
		float oldDeltaX = -childView.getLeft();
		float oldDeltaY = getScrollY();
		ev.offsetLocation(oldDeltaX, oldDeltaY);
		boolean handled = childView.dispatchTouchEvent(ev);
		ev.offsetLocation(-oldDeltaX, -oldDeltaY);
		
		return handled;
	}
	// 返回当前界面状态 0-top 1-middle 2-bottom
	private int getStatus(){
		int ret = 0;
		if (getChildCount() != 0 ){
			View v = getChildAt(0);
			if (v != null){
				int scrollY = getScrollY();
				// Example: view height 800 and child height 1000 give top at scrollY 0, bottom at
				// 200 or more, and middle between them.
				if (scrollY <= 0){
					ret = 0;
				}else if(scrollY >= v.getHeight() - getHeight()){
					ret = 2;
				}else{
					ret = 1;
				}
			}
		}
		
		return ret;
	}
	public void setTargetDetecter(TargetDetector td){
		targetDetector = td;
	}
	public int getTouchTarget() {
		return touchTarget;
	}
	
	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);
		// The child is measured again with an exact height equal to this view's measured height
		// plus childExtraHeight; its width is resolved against this view's width spec with no
		// padding.
		if (getChildCount() > 0){//让子界面的高度等于自身高度加上额外高度
			View v = getChildAt(0);
			int myHeight = getMeasuredHeight();
			// ScrollView children carry FrameLayout.LayoutParams, because ScrollView is a
			// FrameLayout.
			int childWidth = getChildMeasureSpec(w, 0, ((FrameLayout.LayoutParams)v.getLayoutParams()).width); 
			int childHeight = MeasureSpec.makeMeasureSpec(myHeight + childExtraHeight, MeasureSpec.EXACTLY);
			v.measure(childWidth, childHeight);
		}
	}

	public void setChildExtraHeight(int childExtraHeight) {
		this.childExtraHeight = childExtraHeight;
	}
	
	
	
}
