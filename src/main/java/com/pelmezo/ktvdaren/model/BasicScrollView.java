package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class BasicScrollView extends BasicSpinner implements GestureDetector.OnGestureListener{

	private static final float DEFUALT_FLING_GRAVITY = 12.8F;
	private int downTouchPosition;
	private View downTouchView;
	  private int spacing = 0;
	  private boolean touchScrollPending;
	    
	    /**
	     * Duration in milliseconds of the scroll started by scrollToChild.
	     */
	    private int animationDuration = 400;
	    
	    private FlingRunnable flinger = new FlingRunnable();
	    private Runnable scrollRestarter = new ScrollFinishRunnable(this);
    //Alpha value for the deselected items
    private float unselectedAlpha;
    
    /**
     * Whether or not to callback on any {@link #getOnItemSelectedListener()}
     * while the items are being flinged. If false, only the final selected item
     * will cause the callback. If true, all items between the first and the
     * final will cause callbacks.
     */
    private boolean callbackDuringFling = true;
    
    /**
     * Whether or not to callback when an item that is not selected is clicked.
     * If false, the item will become selected (and re-centered). If true, the
     * {@link #getOnItemClickListener()} will get the callback.
     */
    private boolean callbackOnUnselectedItemClick = true;
    private GestureDetector gestureDetector;
    private VelocityTracker velocityTracker;
    private Long lastScrollTime=0L;
    //当前滚动状态
    private int scrollState = 0;
	private View selectedView;
	private int maxVelocityX = 1500;
	private boolean needsLayout;
	
	private BasicAdapterView.AdapterContextMenuInfo contextMenuInfo;
	
	/**
     * The smallest left edge of the children taken from the recycler during a layout.
     */
    private int leftEdge;
    
    /**
     * The largest right edge of the children taken from the recycler during a layout.
     */
    private int rightEdge;
    
	private boolean layoutEnabled=true;
	private int selectViewStartX = 0;
	boolean selectionPending;
    
    private boolean enableScrollOrFling = true;
    private int screenItemChildrenNum = 3;
    private int lastCenterIndex = 0;
    private int lastScreenItemChildUsed = 3;
    
    /**
     * Whether to continuously callback on the item selected listener during a
     * fling.
     * 
     * @param shouldCallback
     *            Whether to continuously callback.
     */
    public void setCallbackDuringFling(boolean shouldCallback) {
        callbackDuringFling = shouldCallback;
    }

    /**
     * Whether to callback when an item that is not selected is clicked.
     * 
     * @param shouldCallback Whether to callback.
     */
    public void setCallbackOnUnselectedItemClick(boolean shouldCallback) {
        callbackOnUnselectedItemClick = shouldCallback;
    }

    /**
     * Sets how long the transition animation should run when a child view
     * changes position.
     * 
     * @param animationDurationMillis The duration of the transition, in milliseconds.
     */
    public void setAnimationDuration(int animationDurationMillis) {
        animationDuration = animationDurationMillis;
    }

    /**
     * Sets the spacing between items
     * 
     * @param spacing The spacing in pixels between items
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Sets the alpha of items that are not selected.
     * 
     * @param unselectedAlpha the alpha for the items that are not selected.
     */
    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
    }
    
	private int gravity;
	private int scrollViewStyle=0;
	private int selectOffset=0;
	
	public int getDownTouchPosition() {
		return downTouchPosition;
	}

	public int getScrollViewStyle() {
		return scrollViewStyle;
	}

	public void setScrollViewStyle(int scrollViewStyle) {
		this.scrollViewStyle = scrollViewStyle;
	}

	public int getScreenItemChildrenNum() {
		return screenItemChildrenNum;
	}

	public void setScreenItemChildrenNum(int screenItemChildrenNum) {
		this.screenItemChildrenNum = screenItemChildrenNum;
		this.lastScreenItemChildUsed = screenItemChildrenNum;
	}

	public void setLastScreenItemChildUsed(int lastScreenItemChildUsed) {
		 lastScreenItemChildUsed = lastScreenItemChildUsed<0?0:lastScreenItemChildUsed;
		this.lastScreenItemChildUsed = lastScreenItemChildUsed > screenItemChildrenNum ? 
				screenItemChildrenNum: lastScreenItemChildUsed;
	}

	public void setEnableScrollOrFling(boolean enableScrollOrFling) {
		this.enableScrollOrFling = enableScrollOrFling;
	}

	public int getRefreshScreenChildrenNum() {
		return refreshScreenChildrenNum;
	}

	public void setRefreshScreenChildrenNum(int refreshScreenChildrenNum) {
		this.refreshScreenChildrenNum = refreshScreenChildrenNum;
	}

	public void setFlingAcceleratedspeed(float acceleratedspeed) {
		this.flinger.setFriction(acceleratedspeed);
	}

	public int getMaxVelocityX() {
		return maxVelocityX;
	}

	public void setMaxVelocityX(int maxVelocityX) {
		this.maxVelocityX = maxVelocityX;
	}

	public int getScrollState() {
		return scrollState;
	}

	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	private int bufferScreenChildrenNum = 3;//上下缓存的屏数(两边的缓存)
	private int refreshScreenChildrenNum = 0;//当前时刻需要加载的屏数(缓存两边均要)
	
	
	public int getBufferScreenChildrenNum() {
		return bufferScreenChildrenNum;
	}

	public void setBufferScreenChildrenNum(int bufferScreenChildrenNum) {
		 Logger2.log("BasicScrollViewLOG","newsongscrollview setBufferScreenChildrenNum");
		this.bufferScreenChildrenNum = bufferScreenChildrenNum;
	}

	 /*获得当前选中的item的中心与Scrollview的中心偏移
     */
	public  int getSeletedCenterOffset(){
		return (selectedView==null)?0:(getChildCenter(selectedView) - getCenterOfGallery());
	}
	
	/**
     * 获得Scrollview的屏幕宽度，不包涵Padding
     * @return 屏幕宽度
     */
    public int getScrollviewWidth() {
        return  (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    public BasicScrollView(Context context) {
        this(context, null);
    }

    public BasicScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.galleryStyle);
    }
	
    public BasicScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger2.log("BasicScrollViewLOG","构造2");
       gestureDetector = new GestureDetector(context, this);
       gestureDetector.setIsLongpressEnabled(true);//启用长按
       
       TypedArray a = context.obtainStyledAttributes(
               attrs, R.styleable.BasicScrollView, defStyle, 0);
       
       int index = a.getInt(0, -1);
       if (index >= 0){
           setGravity(index);
       }
       
       int animationDuration = a.getInt(1, -1);
       if (animationDuration > 0) {
          setAnimationDuration(animationDuration);
       }
       
       setSpacing(a.getDimensionPixelOffset(2, 0));
       setUnselectedAlpha(a.getFloat(3, 0.5f));
       
       a.recycle();
       setScrollState(0);
   	
    }
	
    @Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
	    t.clear();
	    t.setAlpha(child == selectedView ? 1.0f : unselectedAlpha);
	    return true;
	}

    @Override
    protected int computeHorizontalScrollExtent() {
        //Only 1 item is considered to be selected
        return 1;
    }
    
    @Override
    protected int computeHorizontalScrollOffset() {
        //Current scroll position is the same as the selected position
        return selectedPosition;
    }
    
    @Override
    protected int computeHorizontalScrollRange() {
        //Scroll range is the same as the item count
        return itemCount;
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof BasicScrollView.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
         Logger2.log("BasicScrollViewLOG","Onlayout");
        if(this.isLayoutEnabled()){
	       	 this.setEnableOnLayout(false);
	       	 this.inLayout = true;
	         layoutChildren(0,false);//参数无效
	         this.inLayout = false;
        }
     }
    
    @Override
    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    /**
     * Track a motion scroll
     *
     * @param deltaX Amount to scroll horizontally
     */
    void trackMotionScroll(int deltaX) {
        if (getChildCount() == 0) {
            return;
        }
        
        boolean toLeft = deltaX < 0;
         Logger2.log("BasicScrollViewLOG","BasicScrollView trackMotionScroll  toLeft = "+toLeft+"   deltaX = "+deltaX);
        int limitedDeltaX = getLimitedMotionScrollAmount(toLeft, deltaX);
        // A clamped delta means an end was reached, so the fling stops without snapping and any
        // pending selection callback is sent now.
        if (limitedDeltaX != deltaX) {
            // The above call returned a limited amount, so stop any scrolls/flings
            needsLayout = true;
            flinger.finishFling(false);
            clearSelectionPending();
        }
        
        offsetChildren(limitedDeltaX);//移动子控件
        
        // Offscreen views are recycled before filling, so the fill helpers measure from the new
        // outermost children.
        recycleOffscreenViews(toLeft);
        
        if (toLeft) {
            // If moved left, there will be empty space on the right.
            fillToGalleryRight();
        } else {
            // Similarly, empty space on the left.
            fillToGalleryLeft();
        }
        
        // Clear unused views
        recycler.clear();
        
        //如果当前选择的ITEM与中心点偏移  需要调整选择的ITEM
        setSelectionToCenterChild();
        // This index is selectedPosition*10 plus the slot under the centre, so it changes whenever
        // either part changes; that change triggers the selection notification while scrolling.
        if(getItemCenterChildrenIndex() != lastCenterIndex){
        	 lastCenterIndex = getItemCenterChildrenIndex();
        	//中心index改变应该要及时通知
        	notifySelectedItem();
        }
        invalidate();
    }
    
    /**
     * Limits the scroll so the extreme child does not pass the center of the view.
     * Returns 0 when the extreme child is already past its limit.
     */
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
    	int limitedDeltaX = 0;
    	int extremeItemPosition = motionToLeft ? itemCount - 1 : 0;//检查位置
        // Adapter positions map to child indexes by subtracting firstPosition and the count of
        // pending left placeholders; if the extreme item is not a real child, getChildAt returns
        // null and the scroll goes through unlimited.
        View extremeChild = getChildAt(extremeItemPosition - firstPosition - screenChildrenUpdate.leftSize());
        Logger2.log("BasicScrollViewLOG","BasicScrollView getLimitedMotionScrollAmount  motionToLeft = "+motionToLeft+"" +
        		"    mItemCount = "+itemCount+"    mFirstPosition = "+firstPosition
        		+"    mScreenChildrenUpdate.leftSize() = "+screenChildrenUpdate.leftSize());
        // A null extreme child or a zero delta returns the delta unchanged, so the scroll is
        // clamped only once the first or last item is laid out as a real view.
        if (extremeChild == null||deltaX==0) {
            return deltaX;
        }
        
        int extremeChildCenter = getChildCenter(extremeChild);
        int galleryCenter = getCenterOfGallery();
        Logger2.log("BasicScrollViewLOG","BasicScrollView getLimitedMotionScrollAmount  extremeChildCenter = "+extremeChildCenter+"" +
        		"     galleryCenter = "+galleryCenter+"    childindex = "+(extremeItemPosition - firstPosition - screenChildrenUpdate.leftSize()));
        // In paged style (1), a partly filled last page may move left only until the last item is
        // centre minus the unused slots. For example, width 600 with 3 slots gives 200 per slot;
        // if 2 slots are used the offset is (3-2)*200 = 200.
        if (motionToLeft&&scrollViewStyle==1) {
        	//最后一屏不是全部显示，则最多移动到剩余可显示项的偏移
        	int offset = (screenItemChildrenNum-lastScreenItemChildUsed)*(getWidth()/screenItemChildrenNum);
            if ((extremeChildCenter- offset )> galleryCenter) {
                int centerDifference = (extremeChildCenter- offset ) - galleryCenter;
                Logger2.log("BasicScrollViewLOG","BasicScrollView getLimitedMotionScrollAmount   centerDifference = "+centerDifference+"   deltaX = "+deltaX);
                // Both values are negative here, so Math.max keeps whichever moves less: the
                // requested delta or the distance left to the limit.
                limitedDeltaX = Math.max(-centerDifference, deltaX);
            }
        } else if (motionToLeft ? extremeChildCenter > galleryCenter : extremeChildCenter < galleryCenter) {
            int centerDifference = galleryCenter - extremeChildCenter;
            // When moving left the difference is negative, and Math.max picks the smaller leftward
            // movement; when moving right, Math.min picks the smaller rightward movement.
            limitedDeltaX = motionToLeft ? Math.max(centerDifference, deltaX) : Math.min(centerDifference, deltaX);
        }
        // Returns 0 once the extreme child is at or past its limit, and the caller then stops the
        // fling.
        return limitedDeltaX;
    }
    
    /**
     * Offset the horizontal location of all children of this view by the specified number of pixels.
     *
     * @param offset the number of pixels to offset
     *
     * @see #getChildAt(int)
     */
    private void offsetChildren(int offset) {
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }
    
    private int getCenterOfGallery() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }
    
    private static int getChildCenter(View child) {
    	// A null child gives Integer.MAX_VALUE, so distance sums using this value can overflow.
    	return (child == null) ? Integer.MAX_VALUE : child.getLeft() + child.getWidth() / 2;
    }
    
    /**得到中心可视区域的view的下标
     * @return 子控件下标
     */
    private int getCenterViewOfScroll(){
    	// Returns the child that covers the centre; if none does, it returns the child whose
    	// nearer edge is closest. With no children it returns 0.
    	int distance = Integer.MAX_VALUE;
    	int galleryCenter = getCenterOfGallery();
    	int centerViewIndex = 0;
    	for (int i = getChildCount() - 1; i >= 0; i--) {
    		View childView = getChildAt(i);
    		//左侧最小值和右侧的最小值
    		if(childView.getLeft() <= galleryCenter && childView.getRight() >= galleryCenter){
    			return i;
    		}else{
    			int minViewXDistance = Math.min(Math.abs(childView.getLeft()-galleryCenter),
    					Math.abs(childView.getRight()-galleryCenter));
    			if(distance>minViewXDistance){
    				distance = minViewXDistance;
    				centerViewIndex = i;
    			}
    		}
		}
    	return centerViewIndex;
    }
    
    //移动屏幕的动作上，计算出当前显示在中心区域的item
    //左边有几个view的个数
    private int getLeftViewNum(){
    	int count = 0;
    	int currentView = getCenterViewOfScroll();//在当前屏幕上中心位置的view
    	int galleryCenter = getCenterOfGallery();
    	if(currentView>0&&currentView<getChildCount()-1){
    		//中间项
    		View view = getChildAt(currentView);
    		int viewcenter = getChildCenter(view);
    		if(viewcenter>=galleryCenter){
    			count=currentView-1;
    		}else{
    			count=currentView;
    		}
    	}else if(currentView==0){
    		//第一个 获得当前view的中心值
    		int viewcenter = getChildCenter(getChildAt(0));
    		if(viewcenter<galleryCenter){//应该获得边界index
    			//用中点与galleryCenter差值算出是第几个数
    			count = (galleryCenter-viewcenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+0;
    		}else{
    			count = (galleryCenter-viewcenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))-1;
    		}
    	}else if(currentView==getChildCount()-1){
    		//最后一个
    		int viewcenter = getChildCenter(getChildAt(getChildCount()-1));
    		if(viewcenter<galleryCenter){//应该获得边界index
    			count = (galleryCenter-viewcenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+(getChildCount()-1);
    		}else{
    			count = (galleryCenter-viewcenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+(getChildCount()-2);
    		}
    	}
    	return count;
    }
    
    //右侧区域view个数
    private int getRightViewNum(){
    	int count = 0;
    	int currentView = getCenterViewOfScroll();//在当前屏幕上中心位置的view
    	int galleryCenter = getCenterOfGallery();
    	if(currentView>0&&currentView<getChildCount()-1){
    		//中间项
    		View view = getChildAt(currentView);
    		int viewcenter = getChildCenter(view);
    		if(viewcenter<galleryCenter){//应该获得边界index
    			count=getChildCount()-currentView-1;
    		}else{
    			count=getChildCount()-currentView;
    		}
    	}else if(currentView==0){
    		//第一个 获得当前view的中心值
    		int viewcenter = getChildCenter(getChildAt(0));
    		if(viewcenter<galleryCenter){//应该获得边界index
    			// A negative difference here reduces the count by the whole screen widths that the
    			// first child lies left of the centre.
    			count = (viewcenter-galleryCenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+
    					(getChildCount()-1);
    		}else{
    			count = (viewcenter-galleryCenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+
    					(getChildCount());
    		}
    	}else if(currentView==getChildCount()-1){
    		//最后一个
    		int viewcenter = getChildCenter(getChildAt(getChildCount()-1));
    		if(viewcenter<galleryCenter){//应该获得边界index
    			count = (viewcenter-galleryCenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+0;
    		}else{
    			count = (viewcenter-galleryCenter)/((getWidth() - getPaddingLeft() - getPaddingRight()))+1;
    		}
    	}
    	return count;
    }
    
    /**
     * 更新屏幕可视范围外的子控件数据显示在可视范围.用刷新状态改变而更新数据  状态变化才刷新
     */
    public void updateScreenChildrenData(){
    	Logger2.log("BasicScrollViewLOG","newsongscrollview UpdateScreenChildrenData 加载数据..");
    	// Right-side placeholders are turned into real views one after another, each starting one
    	// spacing past the previous view's right edge.
    	int offset = spacing;
		
        int curEdge;

        int childCount = getChildCount();

        // First, update the data.
       int rightSize =  screenChildrenUpdate.rightSize();
       if(rightSize>0){
	        View curView = getChildAt(childCount - 1);
	        if(curView!=null){
	        	 curEdge = curView.getRight()+offset;
		        for (int i = 0 ; i<rightSize; i++) {
		            BasicAdapterView.ChildPosition childPosition = screenChildrenUpdate.removeRightFirst();
		            // A null from the queue ends filling early, so fewer views may be added than
		            // rightSize reported.
		            if(childPosition==null){
		        		break;
		        	}
		            curView = makeAndAddView(childPosition.getPosition() ,
		            		childPosition.getPosition() - selectedPosition, curEdge, true);
		            curEdge = curView.getRight() + spacing;
		        }
	        }
       }
       int leftSize = screenChildrenUpdate.leftSize();
       if(leftSize>0){
	        View curView = getChildAt(0);
	        if(curView!=null){
	            curEdge = curView.getLeft() - offset;
	            // Left placeholders are built right to left with flow=false, so x is each new
	            // view's right edge and every new view goes in at child index 0.
	            for (int i = 0; i < leftSize; i++) {
	            	BasicAdapterView.ChildPosition childPosition = screenChildrenUpdate.removeLeftFirst();
	            	if(childPosition==null){
	            		break;
	            	}
	                // Views on the left are added in reverse order.
	                curView = makeAndAddView(
	                		childPosition.getPosition(), childPosition.getPosition() - selectedPosition , curEdge, false);
	                curEdge = curView.getLeft() - spacing;
	            }
	        }
       }
    }
    
    
    /* 刷新最新状态 
     * @param newState
     * @return  当前处于的状态 0 空闲，1 移动，2 惯性滚动 
     */
    public int refurbishScrollState(int newState){
    	// States seen here: 0 idle, 1 moving, 2 fling, 4 down while idle, 5 down during a fling, 6
    	// up without loading, 7 up after a move, 8 up during a fling. States 0 and 7 load data and
    	// end at 0, 5 loads data and stays at 5, 6 ends at 0 without loading, and all other states
    	// are only stored.
    	int curState = newState;
    	setScrollState(newState);
    	switch (newState) {
		case 0://闲置
		case 7://TOUCH UP 之后，移动
			 Logger2.log("BasicScrollViewLOG","newsongscrollview RefurbishScrollState 空闲，可加载数据");
            updateScreenChildrenData();//加载数据
            curState = 0;
            setScrollState(curState);//改变为0
            break;
			case 5://touch down时，继续移动(不经过空闲)，则可以加载数据  进行加载数据
				 Logger2.log("BasicScrollViewLOG","newsongscrollview RefurbishScrollState 连续滑动，需强行加载数据");
				updateScreenChildrenData();//加载数据
				break;
			case 6://从其他状态到touch up 不加载数据
				curState = 0;
				setScrollState(curState);//改变为0
				break;
		default:
			break;
		}
    	return curState;
    }
    
    
    /**
     * Recycles the children and the pending placeholders that are more than
     * bufferScreenChildrenNum screens away from the visible area.
     * Makes an assumption that all child views are the same size.
     * 
     * @param toLeft whether it is to the left or not.
     */
    private void recycleOffscreenViews(boolean toLeft) {
        int childCount = getChildCount();
        
        // Make a list of offscreen views to remove:
        int viewsRemoved = 0;
        int indexToRemove = 0;
        
        final int rectWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // adapter position of the first child
        int firstChildPosition = firstPosition + screenChildrenUpdate.leftSize();
        
        int itemAdded=0;
        if (toLeft) {
            // The offscreen views will be collected from the leftmost view.
        	int offscreenLimit = getPaddingLeft()-rectWidth*bufferScreenChildrenNum;
        	//取左侧第一个子控件是否更新在左侧,并对left更新
        	int leftPendingCount = screenChildrenUpdate.leftSize();
	        View curView = getChildAt(0);
	        // Placeholders on the left are each taken as one view width (rectWidth), so the k-th
	        // pending item sits about k widths left of child 0; those whose estimated right edge
	        // is past the buffer limit are dropped. For example, with width 300, buffer 3 and
	        // padding 0 the limit is -900; child 0 with right = -200 and three pending gives -200
	        // - 900 = -1100 < -900, so one is removed.
	        while (leftPendingCount>0&&(curView.getRight() - leftPendingCount*rectWidth<offscreenLimit)) {
	            screenChildrenUpdate.removeLeftLast();
	            leftPendingCount--;
	            itemAdded++;
	        }
        	// Real children are scrapped from index 0 for as long as their right edge is past the
        	// limit; the loop stops at the first child still inside, so only a leading run is
        	// removed.
        	while (viewsRemoved < childCount && getChildAt(viewsRemoved).getRight() < offscreenLimit ) {
        		int position = firstChildPosition + viewsRemoved;
                recycler.addScrapView(position, getChildAt(viewsRemoved));
                viewsRemoved++;
            }
        } else {
            int offscreenLimit = (getWidth() - getPaddingRight()) + rectWidth*bufferScreenChildrenNum;
            //取右侧最后一个子控件是否更新在右侧,并对right更新
          	int rightPendingCount = screenChildrenUpdate.rightSize();
  	        View curView = getChildAt(childCount-1);
  	        while (rightPendingCount>0&&(curView.getLeft() + rightPendingCount*rectWidth > offscreenLimit) ) {//在屏幕位置中右侧边界已经看不到了
  	        	screenChildrenUpdate.removeRightLast();
  	        	rightPendingCount--;
  	        	itemAdded++;
  	        }
            // Walks from the last child leftward while it lies past the right limit; indexToRemove
            // ends at the lowest index removed, so the detach below covers a trailing run.
            for (int i = childCount - 1; i >= 0 && getChildAt(i).getLeft() > offscreenLimit; i--) {
                // We only need to remove the view. ViewGroup will take care of removing it from itsParent.
                int position = firstChildPosition + i;
                recycler.addScrapView(position, getChildAt(i));
                viewsRemoved++;
                indexToRemove = i;
            }
        }
         
        // With nothing removed this detaches zero views from index 0.
        detachViewsFromParent(indexToRemove, viewsRemoved);
        
        if (toLeft) {
        	//左侧移除的占位项和子控件都要计入firstPosition
            firstPosition += viewsRemoved+itemAdded;
        }
    }
    
    /**
     * Scrolls the items so that the selected item is aligned to its page slot.
     */
    private void scrollIntoPageSlots() {
    	Logger2.log("BasicScrollViewLOG","newsongscrollview scrollIntoPageSlots");
        if (getChildCount() == 0 || selectedView == null)
            return;
        
        int selectedCenter = getChildCenter(selectedView);
        int targetCenter = getCenterOfGallery();
        
    	// A zero screenItemChildrenNum would divide by zero here, and a page width under 2 would
    	// divide by zero in pageWidth/2.
    	int pageWidth = getWidth()/screenItemChildrenNum;
    	int pageScrollX = selectedCenter-targetCenter;
    	// Java's % keeps the sign of pageScrollX, so the negative case is handled on its own
    	// below.
    	int remainder = (pageScrollX)%pageWidth;
    	 Logger2.log("BasicScrollViewLOG","newsongscrollview scrollIntoPageSlots scrollAmount0:"+remainder);
    	// Rounds the leftover offset to the nearer slot edge. For example, with pageWidth 200: a
    	// remainder of 130 gives 130/100*200 - 130 = 70, finishing the move to the next slot; a
    	// remainder of 60 gives 0 - 60 = -60, moving back. A negative remainder gives the same
    	// result with its sign flipped.
    	int scrollAmount = (remainder>=0)?(remainder/(pageWidth/2)*pageWidth-remainder):
    		(Math.abs(remainder)/(pageWidth/2)*pageWidth-Math.abs(remainder))*-1;//有个剩余偏移量
    	Logger2.log("BasicScrollViewLOG","newsongscrollview scrollIntoPageSlots scrollAmount:"+scrollAmount);
        if(scrollAmount!=0){
        	flinger.startUsingDistance(scrollAmount,500);//渐渐对齐
        }else{
        	 clearSelectionPending();
        }
    }
    
    private void clearSelectionPending() {
        // The parent's selection callback is sent only if one was held back during the fling, so a
        // selection cannot be reported twice.
        if (selectionPending) {
        	selectionPending = false;
            super.selectionChanged();
        }
        invalidate();
    }


    @Override
    void selectionChanged() {
    	 Logger2.log("BasicScrollViewLOG","newsongscrollview selectionChanged");
        // While a selection is pending, the callback is held back until clearSelectionPending
        // runs.
        if (!selectionPending) {
            super.selectionChanged();
        }
    }
    
    /**
     * Looks for the child that is closest to the center and sets it as the selected child.
     */
    private void setSelectionToCenterChild() {
    	  View selView = selectedView;
          if (selectedView == null){
              return;
          }

          int galleryCenter = getCenterOfGallery();
          
          // The selection is only recalculated once the selected view no longer covers the centre
          // line, so small drags inside one item leave it selected.
          if(selView.getLeft()>galleryCenter || selView.getRight()<galleryCenter){//选中的view已经超出了中心点 如果在范围内不影响
          	 int newSelectedChildIndex = 0;
          	int minDistanceToChildCenter = Integer.MAX_VALUE;
              for (int i = getChildCount() - 1; i >= 0; i--) {
                  View child = getChildAt(i);
                  if(child.getLeft()<=galleryCenter && child.getRight()>=galleryCenter){
                  	newSelectedChildIndex = i;
                  	break;
                  }
                  int distanceToChildCenter = Math.min(Math.abs(child.getLeft() - galleryCenter), Math.abs(child.getRight() -galleryCenter)) ;
                  if (distanceToChildCenter < minDistanceToChildCenter) {//选中最距离中心最近最小的view
                      minDistanceToChildCenter = distanceToChildCenter;
                      newSelectedChildIndex = i;
                  }
              }
              // A child index becomes an adapter position by adding firstPosition and the number
              // of pending left placeholders.
              int newSelectedPosition = firstPosition + newSelectedChildIndex+screenChildrenUpdate.leftSize();
              Logger2.log("BasicScrollViewLOG","newsongscrollview setSelectionToCenterChild mFirstPosition:"+firstPosition+"  newSelectedChildIndex:"+newSelectedChildIndex+"  mSelectedPosition:"+selectedPosition);
              // Record the new selection
              if (newSelectedPosition != selectedPosition) {
          		Logger2.log("BasicScrollViewLOG","newsongscrollview setSelectionToCenterChild 更新当前下标");
                  setSelectedPositionInt(newSelectedPosition);
                  setNextSelectedPositionInt(newSelectedPosition);
                  checkSelectionChanged();
              } 
          }  
    }
    
    /**
     * Lays out the selected child in the center and the buffered children around it.
     */
    @Override
    void layoutChildren(int delta,boolean animate) {
            Logger2.log("BasicScrollViewLOG","newsongscrollview layout .. "+getChildCount());
            
            int curRightEdge;
            int curLeftEdge;
            
            int childrenLeft = spinnerPadding.left;
            int childrenWidth = getRight() - getLeft() - spinnerPadding.left - spinnerPadding.right;
            // The selected view's old left edge plus spacing is saved before the views are
            // recycled; its sign then decides whether one neighbour is added to the left or to the
            // right of the selected view.
            int selectedChildIndex = selectedPosition-firstPosition-screenChildrenUpdate.leftSize();
            
            // A negative index is passed to getChildAt, which returns null, so the start X falls
            // back to 0.
            if(selectedChildIndex<getChildCount()){
            	if(getChildAt(selectedChildIndex)!=null){
            		selectViewStartX = getChildAt(selectedChildIndex).getLeft()+spacing;
            	}else{
            		selectViewStartX=0;
            	}
            }else{
            	selectViewStartX=0;
            }
       Logger2.log("BasicScrollViewLOG","newsongscrollview layout mSelectViewStartX:"+selectViewStartX+"   mSelectedPosition:"+
       		   (selectedPosition-firstPosition-screenChildrenUpdate.leftSize())+"   curposotoon:"+getCenterViewOfScroll());
            
            if (dataChanged) {
                handleDataChanged();
            }
            
            // Handle an empty gallery by removing all views.
            if (itemCount == 0) {
                handleEmptyAdapter();
                return;
            }

            // Update to the new selected position.
            if (nextSelectedPosition >= 0) {
                setSelectedPositionInt(nextSelectedPosition);//更新要活动的index
            }

            // All views go in recycler while we are in layout
            recycleAllViews();
            
            // Clear out old views
            detachAllViewsFromParent();

            rightEdge = 0;
            leftEdge = 0;
            // After a relayout the selected item is the first real child and there are no pending
            // placeholders; the neighbours added below move firstPosition left.
            firstPosition = selectedPosition;
            screenChildrenUpdate.clearRight();
            screenChildrenUpdate.clearLeft();
            Logger2.log("BasicScrollViewLOG","newsongscrollview layout "+getCenterViewOfScroll()+"   childrencount:"+getChildCount());
            // Load up views - starting with selected item and making our way outwards.
        	View sel;
        	
        	// The selected view is placed at selectViewStartX and then shifted by childLeft.
        	// Because this is an offset and not an absolute position, its final left edge is
        	// selectViewStartX plus the centred position.
        	sel = makeAndAddView(selectedPosition, 0,selectViewStartX, true);//当前项
        	int childLeft = childrenWidth/2+childrenLeft - sel.getWidth()/2;
        	 Logger2.log("BasicScrollViewLOG","childrenLeft:"+childrenLeft+"  childrenWidth:"+childrenWidth+"  sel.getWidth():"+sel.getWidth());
        	sel.offsetLeftAndRight(childLeft ) ;
        	
            if(selectViewStartX>0){
                //填充左边
            	if(selectedPosition>0){
	                curLeftEdge = sel.getLeft() - spacing;
	                makeAndAddView(selectedPosition- 1, -1,curLeftEdge, false);
	                Logger2.log("BasicScrollViewLOG","..curLeftEdge:"+curLeftEdge);
	                firstPosition = selectedPosition-1;
            	}
            }else if(selectViewStartX<0 && selectedPosition+1<itemCount){
            	 curRightEdge = sel.getRight() + spacing;
            	 makeAndAddView(selectedPosition+ 1, 1,curRightEdge, true);
            	 Logger2.log("BasicScrollViewLOG","..curLeftEdge:"+curRightEdge);
            }
	        //填充几个缓冲子view   对称
            curRightEdge = getChildAt(getChildCount()-1).getRight() + spacing;
            int rightIndex;
            int leftIndex;
            
	        if(bufferScreenChildrenNum>0&&refreshScreenChildrenNum>0){
	        	for (rightIndex = firstPosition + getChildCount() - selectedPosition - 1; rightIndex < refreshScreenChildrenNum && selectedPosition+1+rightIndex < itemCount; rightIndex++) {
	        		curRightEdge = makeAndAddView(selectedPosition+ 1+rightIndex, rightIndex+1, curRightEdge, true).getRight() + spacing;
	        		Logger2.log("BasicScrollViewLOG","..curLeftEdge:"+curRightEdge);
	            }
	        	curLeftEdge = getChildAt(0).getLeft() - spacing;
	            // Left buffer views are limited by firstPosition so that no negative adapter
	            // position is requested.
	            for (leftIndex = 0; leftIndex < Math.min(refreshScreenChildrenNum,firstPosition); leftIndex++ ) {
	                // Views on the left are loaded in reverse order, decrement position.
	                curLeftEdge = makeAndAddView(firstPosition-1 - leftIndex, -1 - leftIndex, curLeftEdge, false).getLeft() - spacing;
	                Logger2.log("BasicScrollViewLOG","..curLeftEdge:"+curLeftEdge);
	            }
	            firstPosition = firstPosition-Math.min(refreshScreenChildrenNum,firstPosition);//调整
	            Logger2.log("BasicScrollViewLOG","newsongscrollview onlayout mSelectedPosition:"+selectedPosition+"   mFirstPosition:"+firstPosition);
	        }
         
            fillToGalleryRight();
            fillToGalleryLeft();
            // The data is loaded at once only when refreshScreenChildrenNum is negative.
            if(refreshScreenChildrenNum<0){
            	updateScreenChildrenData();
            }
          
            // Clear out old views
            recycler.clear();
            
            invalidate();
            // The selection check and notification come after firstPosition and the placeholders
            // are final, so listeners see the new layout.
            checkSelectionChanged();
            notifySelectedItem();
            dataChanged = false;
            syncPending = false;
            setNextSelectedPositionInt(selectedPosition);
            
            updateSelectedItemMetadata();
    }
    
    /**
     * Records placeholders for the items to the right of the current screen.
     */
    private void fillToGalleryRight() {
        int itemSpacing = spacing;//间隔
        final int rectWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        int oldRightEdge = getRight() - getLeft() - getPaddingRight();
        int offscreenLimit = oldRightEdge +rectWidth*bufferScreenChildrenNum;
        
        int curPosition;
        int curRightEdge;
        
        final int count = itemCount;

        View childView = getChildAt(getChildCount()-1);

        if(childView != null){
            // The next position to record is past every real child and every placeholder on both
            // sides.
            curPosition = firstPosition + getChildCount() + screenChildrenUpdate.rightSize()+screenChildrenUpdate.leftSize();
            // Each placeholder is taken as one full screen width wide. The loop adds them until
            // the estimated edge passes the buffer limit or the adapter runs out.
            curRightEdge = childView.getRight() + itemSpacing + screenChildrenUpdate.rightSize()*rectWidth;
        }else{
            curPosition = itemCount - 1;
            firstPosition = curPosition;
            curRightEdge = getPaddingLeft();
            // Make sure we get a layout pass because the new Spinner data may have resulted
            // in no child views being created during the previous layout pass.
            needsLayout = true;
        }
        
        // With no children, childView is null and nothing is recorded; only needsLayout is set.
        while (curRightEdge < offscreenLimit && curPosition < count && childView != null) {
    		BasicAdapterView.ChildPosition childPosition = new BasicAdapterView.ChildPosition(curPosition,true);
            screenChildrenUpdate.addRight(childPosition);
            curRightEdge = childView.getRight() + itemSpacing + screenChildrenUpdate.rightSize()*rectWidth;
            curPosition++;
        }
     }

    /**
     * Records placeholders for the items to the left of the current screen.
     */
    private void fillToGalleryLeft() {
    	 int itemSpacing = spacing;
         int width = getWidth() - getPaddingRight() - getPaddingLeft();
         int oldLeftEdge = getPaddingLeft();
         int offscreenLimit = oldLeftEdge - width*bufferScreenChildrenNum;

         int curPosition;
         int curRightEdge;
         
         View childView = getChildAt(0);
         if (childView != null) {
             // Position of 1st visible view.
             curPosition = firstPosition - 1 ;
             curRightEdge = childView.getLeft() - itemSpacing - screenChildrenUpdate.leftSize()*width;
         } else {
             curPosition = 0;
             curRightEdge = getRight() - getLeft() - getPaddingRight();
             // Make sure we get a layout pass because the new Spinner data may have resulted
             // in no child views being created during the previous layout pass.
             needsLayout = true;
         }
         
         // Left placeholders are recorded from firstPosition-1 downward; firstPosition follows
         // each one, so it always names the leftmost recorded position.
         while (curRightEdge > offscreenLimit && curPosition >= 0 && childView != null) {
        	 BasicAdapterView.ChildPosition childPosition = new BasicAdapterView.ChildPosition(curPosition,false);
             screenChildrenUpdate.addLeft(childPosition);
             curRightEdge = childView.getLeft() - itemSpacing - screenChildrenUpdate.leftSize()*width;
             firstPosition = curPosition ;

             curPosition--;
         }
    }
    
    
    /*获得中心项是第几项
     */
    public int getItemCenterChildrenIndex(){
    	// The tens digit and above hold the selected position, and the last digit is the slot
    	// index. A slot index of 10 or more would carry into the position part.
    	return selectedPosition*10+(getScrollviewWidth()/2-getSeletedCenterOffset())/(getScrollviewWidth()/screenItemChildrenNum);
    }
    
    /**
     * Obtain a view, either by pulling an existing view from the recycler or by getting a new one
     * from the adapter.
     * 
     * @param position Position in the gallery for the view to obtain
     * @param offset Offset from the selected position
     * @param x X-coordinate indicating where this view should be placed. This will either be the left
     * or right edge of the view, depending on the flow parameter
     * @param flow Are we positioning views based on the left edge? (i.e., building from left to right)?
     * @return A view that has been added to the gallery
     */
    private View makeAndAddView(int position, int offset, int x, boolean flow) {
        View child;
        Logger2.log("BasicScrollViewLOG","newsongscrollview makeAndAddView position:"+position+"  offset:"+offset+"  x:"+x);
        // Scrap views are only reused while the data has not changed; otherwise a new view comes
        // from the adapter.
        if (!dataChanged) {
        	 Logger2.log("BasicScrollViewLOG","newsongscrollview makeAndAddView position:"+position);
            child = recycler.getScrapView(position);
            if (child != null) {
            	  Logger2.log("BasicScrollViewLOG","newsongscrollview makeAndAddView View not null");
                int childLeft = child.getLeft();

                rightEdge = Math.max(rightEdge, childLeft + child.getMeasuredWidth());
                leftEdge = Math.min(leftEdge, childLeft);
                

                // A recycled view is measured and laid out again, because its old coordinates may
                // be stale.
                setUpChild(child, offset, x, flow);

                return child;
            }else{
            	 Logger2.log("BasicScrollViewLOG","newsongscrollview makeAndAddView View null");
          }
        }

    	 Logger2.log("BasicScrollViewLOG","makeAndAddView:"+position);
        // A null convertView makes the adapter always build a new view here.
        child = adapter.getView(position, null, this);
        
        // Position the view
        setUpChild(child, offset, x, flow);

        return child;
    }
 
    /**
     * Helper for makeAndAddView to add a view and position it using the supplied
     * information.
     * 
     * @param child The view to position.
     * @param offset Offset from the selected position
     * @param x The horizontal position at which to place this view
     * @param flow Are we positioning from the left (i.e., are we growing from left to right)?
     */
    
    private void setUpChild(View child, int offset, int x, boolean flow) {
        // Position the view
        boolean isSelected = offset == 0;
       
        //确保获得有效的LAYOUT
        BasicScrollView.LayoutParams lp = (BasicScrollView.LayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }

        // Add this in-between the inflate and the measure/layout
        addViewInLayout(child, flow ? -1 : 0, lp);

        child.setSelected(isSelected);
       
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                spinnerPadding.top + spinnerPadding.bottom, lp.height);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                spinnerPadding.left + spinnerPadding.right, lp.width);
        
        child.measure(childWidthSpec, childHeightSpec);
        
        int childTop = getChildTopOffset(child, true);//垂直位置
        int childBottom = childTop + child.getMeasuredHeight();

        int width = child.getMeasuredWidth();
        int childLeft;
        int childRight;
        if (flow) {
            childLeft = x;
            childRight = childLeft + width;
        } else {
            // With flow=false, x is the right edge, so the view extends leftward from it.
            childLeft = x - width;
            childRight = x;
        }
        
        // Redo the layout
        child.layout(childLeft, childTop, childRight, childBottom);
    }
    
    /**
    * Figure out vertical placement based on gravity
    * 
    * @param child Child to place
    * @param reuse Use the measured sizes instead of the laid out ones
    * @return Where the top of the child should be
    */
   private int getChildTopOffset(View child,  boolean reuse) {
            int top;
            int childHeight = reuse ? child.getMeasuredHeight() : child.getHeight();
             int containerHeight = reuse ?  getMeasuredHeight() : getHeight();

           // Only exact TOP, CENTER_VERTICAL and BOTTOM match; combined gravity flags fall to top
           // 0.
           switch (gravity) {
               case Gravity.TOP:
                     top = spinnerPadding.top;
                     break;
                   case Gravity.CENTER_VERTICAL:
                     int availableSpace = containerHeight- spinnerPadding.bottom
                       - spinnerPadding.top - childHeight;
                         top = spinnerPadding.top + (availableSpace / 2);
                     break;
                   case Gravity.BOTTOM:
                     top = containerHeight - spinnerPadding.bottom - childHeight;
                 break;
                   default:
                 top = 0;
                 break;
         }
            return top;
   }
   
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gesture detector must see every event first, because it returns true for the down
		// event and that result is what keeps later move and up events coming to this view.
		boolean retValue = gestureDetector.onTouchEvent(ev);//由于 onDown事件返回true,所以要在前面
		
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			onUp();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            onCancel();
        }
		 // The velocity tracker is created on first use and fed every event, because onScroll
		 // reads its current X velocity; it is never recycled in this class.
		 if(velocityTracker ==null){
			 velocityTracker =  VelocityTracker.obtain();
	         }
	    velocityTracker .addMovement(ev);
		return retValue;
	}

	/**
	 * 单击抬起触发。动作序列为:onDown → onShowPress → onSingleTapUp 但如果有推移或长按 则不会调用onSingleTapUp，而onLongPress(),但onUp 一样有触发。
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		 Logger2.log("BasicScrollViewLOG","onSingleTapUp");
		 boolean handled = false;
		 if (downTouchPosition >= 0) {
            // pass the click so the client knows, if it wants to.
            if (callbackOnUnselectedItemClick || downTouchPosition == selectedPosition) {
            	performItemClick(downTouchView, downTouchPosition, 
	      adapter.getItemId(downTouchPosition));
            	
            }
            handled = true;
      }
        
		return handled;
	}
	/*
	 轻触滑动 快速结束触发
	 velocityX 负号 是方向
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 Logger2.log("BasicScrollViewLOG","onFling:"+velocityX);
		 if(enableScrollOrFling){
			 refurbishScrollState(2);//惯性滚动
        	 if (!callbackDuringFling) {
                 // We don't want to callback during a fling, so we don't want a selection to be
                 // made until the fling is done. So we, set the current position as pending.
                 removeCallbacks(scrollRestarter);
                 if (!selectionPending) {
                	 selectionPending = true;
                 }
             }
        	 if(scrollViewStyle==1){//分页使用吸附式滚动
        	 	if(downTouchView!=null){
        	 		// pageNum is the pressed view's left edge minus the width offset between the
        	 		// pressed and selected items; the scroller uses it to snap to a page.
        	 		int pageNum = downTouchView.getLeft()-selectOffset;
        	 		// Speed is capped at maxVelocityX in either direction. The sign is then
        	 		// flipped, because the scroller's X moves opposite to the finger.
        	 		if(Math.abs(velocityX) > maxVelocityX){
            			if(velocityX >0){
            				velocityX =maxVelocityX;
            			}else{
            				velocityX =-maxVelocityX;
            			}
                	}
        	 		flinger.startSnapFling((int) (-velocityX), pageNum);
        	 	}
        	 }else{
        	 	if(Math.abs(velocityX) > maxVelocityX){
        			if(velocityX >0){
        				velocityX =maxVelocityX;
        			}else{
        				velocityX =-maxVelocityX;
        			}
            	}
        	 	flinger.startFling((int) (-velocityX));
        	 }
		 }
		return true;
	}
	/*
	 * 滑动过程中不断被调用 distanceX>0，表示左滑动，  distanceX<0表示右滑动
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		 Logger2.log("BasicScrollViewLOG","newsongscrollview onScroll getchildcount:"+getChildCount());
		 if(enableScrollOrFling){
			 /*1.触屏滑动时，touch down 一般不查数据提供接口,空闲-->touch up 不查数据提供接口 
			  *2.上一个状态为惯性滚动时，touch down 就得查数据 
			  */
			if (getScrollState() == 5) {
				updateScreenChildrenData();
				refurbishScrollState(1);
			} else {
				
				refurbishScrollState(1);
			}
			//禁止父view拦截其子view的事件
			getParent().requestDisallowInterceptTouchEvent(true);
            if (!callbackDuringFling) {
                if (touchScrollPending) { 
	                if (!selectionPending) {
	                	selectionPending = true;
	                }
	                // With per-fling callbacks off, the first scroll after a down holds back the
	                // selection, and scrollRestarter is posted 250 ms later.
	                postDelayed(scrollRestarter, 250);//延时更新
                }
            } else if (selectionPending) {
            	selectionPending = false;
            }
            
			// Velocity is in pixels per second, capped at 4000.
			velocityTracker.computeCurrentVelocity(1000 , 4000);
			int curVelocity = (int) velocityTracker.getXVelocity();
			// Above the speed cap, each step's distance becomes the milliseconds since the last
			// scroll event, with the sign kept, so fast drags move at a time-based rate.
			if(Math.abs(curVelocity) > maxVelocityX){
				if (distanceX >0) {
					distanceX =SystemClock.uptimeMillis()-lastScrollTime;
	        	} else {
	        		distanceX =lastScrollTime-SystemClock.uptimeMillis();
	        	}
			}
			trackMotionScroll((int)-distanceX);
			lastScrollTime =SystemClock.uptimeMillis();
			touchScrollPending = false;
	        
		 }

		return true;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		 Logger2.log("BasicScrollViewLOG", "onDown");
		// Allows the next onLayout to run layoutChildren once; onLayout turns this off again.
		setEnableOnLayout(true);
		if(flinger.isScrollerFinished()){
			Logger2.log("BasicScrollViewLOG", "newsongscrollview onDown 停止");//滚动暂停
			refurbishScrollState(4);//touch down-->空闲 停止
		}else{//touch down--> 惯性移动 了
			 Logger2.log("BasicScrollViewLOG", "newsongscrollview onDown 移动");//惯性移动
			refurbishScrollState(5);
		}
		// The running fling is stopped without snapping, so the finger takes control right away.
		flinger.endFling(false);
		
		 downTouchPosition = pointToPosition((int)e.getX(), (int)e.getY());//获得落在那个item
         if (downTouchPosition >= 0) {
           // The pressed position is turned into a child index; if pointToPosition returned a
           // position that is not a real child, downTouchView is null and setPressed throws.
           downTouchView = getChildAt(downTouchPosition - firstPosition - screenChildrenUpdate.leftSize());
           downTouchView.setPressed(true);//view 是否开启按下状态
           selectOffset= (downTouchPosition-selectedPosition)*getWidth();
        }
		 touchScrollPending=true;
		 lastScrollTime=SystemClock.uptimeMillis();
		 return true;
	}
	
	/*
	 抬起时判断是否要对齐item
	 */
	void onUp() {
		Logger2.log("BasicScrollViewLOG","newsongscrollview onUp");
		// Snapping runs only when no fling is active; a running fling snaps when it finishes in
		// finishFling.
		if (flinger.scroller.isFinished()&&scrollViewStyle==1) {
			Logger2.log("BasicScrollViewLOG","newsongscrollview onUp 对齐位置");
            scrollIntoPageSlots();
        }
		 clearPressedState();
		 if(flinger.isScrollerFinished()){
			Logger2.log("BasicScrollViewLOG","newsongscrollview onTouchEvent UP 停止");
			 if (getScrollState() == 1) {
				 refurbishScrollState(7);//移动-->移动加载
			} else if(getScrollState()==5 ||getScrollState()==4){
				refurbishScrollState(6);//不加载数据
			}
		}else if (getScrollState() == 1) {
			Logger2.log("BasicScrollViewLOG", "newsongscrollview onTouchEvent UP 移动");
			// State 8 marks a release while still moving, so loading is left to the fling's own
			// completion path.
			refurbishScrollState(8);//标识为惯性移动那边加数据，不是这边加数据
		}
	}
	  void onCancel() {
	        onUp();
	        // In paged style a cancel snaps again after onUp, which may already have snapped.
	        if(scrollViewStyle==1){
	        	scrollIntoPageSlots();
	        }
	    }

	@Override
	public void onLongPress(MotionEvent e) {
		 Logger2.log("BasicScrollViewLOG","onLongPress");
		 if (downTouchPosition >= 0) {
			  performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			  long id = getItemIdAt(downTouchPosition);
			  showContextMenuForItem(downTouchView, downTouchPosition, id);
		 }
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
    
    /**
     * Sets the given child and this view to the pressed state.
     */
	private void setPressedItem(View child) {
	    if (child != null) {
            child.setPressed(true);//触摸事件
        }
	        setPressed(true);
	    }

    final void clearPressedState() {
	        int childCount = getChildCount();
	        for (int i = childCount - 1; i >= 0; i--) {
	            final View child = getChildAt(i); 
	            child.setPressed(false);
	        }
	        setPressed(false);
	 }

	
	 @Override
	 public void dispatchSetSelected(boolean selected) {
	    // The selected state is not passed on to the children.
	    }

	 @Override
	 protected void dispatchSetPressed(boolean pressed) {
	        if (selectedView != null) {
	            selectedView.setPressed(pressed);
	        }
	    }
    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }
    
    @Override
    public boolean showContextMenuForChild(View originalView) {
	        Logger2.log("BasicScrollViewLOG","..showContextMenuForChild");
	        int longPressPosition = getPositionForView(originalView);
	        if (longPressPosition < 0) {
	            return false;
	        }
	        
	        return showContextMenuForItem(originalView, longPressPosition,adapter.getItemId(longPressPosition));
    }
    
    @Override
    public boolean showContextMenu() {
	        if (isPressed() && selectedPosition >= 0) {
	            View v = getChildAt(selectedPosition - firstPosition - screenChildrenUpdate.leftSize());
	            return showContextMenuForItem(v, selectedPosition, selectedItemId);
	        }
	        return false;
    }
    
    private boolean showContextMenuForItem(View view, int position, long id) {
	        // The listener gets downTouchView and downTouchPosition, not the view and position
	        // passed in; the menu info below uses the passed-in ones.
	        boolean handled = onItemLongClickListener != null
	                && onItemLongClickListener.onItemLongClick(this, downTouchView, downTouchPosition, id);
	        
	        if (!handled) {
	            contextMenuInfo = new BasicAdapterView.AdapterContextMenuInfo(view, position, id);
	            handled = super.showContextMenuForChild(this);
	        }
	        if (handled) {
	            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	        }
	        return handled;
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Give everything to the event
        return event.dispatch(this);

	}
    private boolean centerKeyDown;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger2.log("BasicScrollViewLOG", "onKeyDown");
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (selectPrevious()) {
            	playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
            }
            return true;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (selectNext()) {
            	playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
            }
            return true;

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case 66://66 ENTER
            centerKeyDown = true;
            // Don't return yet. Let the superclass handle
            // the center and give us onKeyUp.
            break;
        }

        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger2.log("BasicScrollViewLOG", "onKeyUp");
		 switch (keyCode) {
         case KeyEvent.KEYCODE_DPAD_CENTER:
         case 66://66 ENTER
                // Click happens on release only if the matching press reached onKeyDown, so a
                // stray key-up does nothing.
                if (centerKeyDown&&this.itemCount > 0) {
                	 setPressedItem(selectedView);
                     postDelayed(new ScrollTickRunnable(this), ViewConfiguration.getPressedStateDuration());
                    
                   performItemClick(getChildAt(selectedPosition - firstPosition - screenChildrenUpdate.leftSize()), selectedPosition, 
                		  adapter.getItemId(selectedPosition));
                }
                centerKeyDown = false;
                return true;
         }

		return super.onKeyUp(keyCode, event);
	}   
	
	boolean selectPrevious() {
	        if (this.itemCount > 0 && selectedPosition > 0) {
	            // Index arithmetic here takes the pending left placeholders into account.
	            scrollToChild(selectedPosition - firstPosition - screenChildrenUpdate.leftSize() - 1);
	            return true;
	        } else {
	            return false;
	        }
	 }
	 
	 boolean selectNext() {
	        if (this.itemCount > 0 && selectedPosition < this.itemCount-1) {
	        	Logger2.log("BasicScrollViewLOG", ".....mSelectedPosition:"+selectedPosition+
	        			"   mFirstPosition:"+firstPosition);
	            scrollToChild(selectedPosition - firstPosition - screenChildrenUpdate.leftSize() + 1);
	            return true;
	        } else {
	            return false;
	        }
	 }
	    
	 private boolean scrollToChild(int childPosition) {
		 	Logger2.log("BasicScrollViewLOG", "scrollToChild:"+childPosition);
	        View child = getChildAt(childPosition);
	        
	        if (child != null) {
	            int distance = getCenterOfGallery() - getChildCenter(child);
	            flinger.startScroll(distance);
	            return true;
	        }
	        
	        return false;
	  }
	 
	 @Override
	 void setSelectedPositionInt(int position) {
	        super.setSelectedPositionInt(position);        
	       
	        // Updates any metadata we keep about the selected item.
	        updateSelectedItemMetadata();
	 }
    
    private void updateSelectedItemMetadata() {
    	  Logger2.log("BasicScrollViewLOG","newsongscrollview updateSelectedItemMetadata");
        View oldSelectedView = selectedView;
        // selectedView is reset from the current layout; if the index is not a real child it
        // becomes null and the old view keeps its selected state.
        View child = selectedView = getChildAt(selectedPosition - firstPosition - screenChildrenUpdate.leftSize());
        if (child == null) {
           
            return;
        }
        
        child.setSelected(true);
        child.setFocusable(true);
        // Focus is moved before the old view loses focusability, so hasFocus still reflects the
        // old focused child.
        if (hasFocus()) {
            child.requestFocus();
        }
        // We unfocus the old child down here so the above hasFocus check
        // returns true
        if (oldSelectedView != null && oldSelectedView != child) {
            // Make sure its drawable state doesn't contain 'selected'
            oldSelectedView.setSelected(false);
            // Make sure it is not focusable anymore, since otherwise arrow keys
            // can make this one be focused
            oldSelectedView.setFocusable(false);
        }
        
    }
    
    /**
     * Describes how the child views are aligned.
     * @param gravity
     */
    public void setGravity(int gravity) {
    
        if (this.gravity != gravity) {
            this.gravity = gravity;
            Logger2.log("BasicScrollViewLOG","newsongscrollview setgravity requestLayout()");
        }
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
    	 // The selected child is drawn last so it is painted over its neighbours; children after
    	 // it move up one slot. A selected index beyond the child count maps slot i to i+1 out of
    	 // range.
    	 int selectedIndex = selectedPosition - firstPosition - screenChildrenUpdate.leftSize();

        // Just to be safe
        if (selectedIndex < 0) return i;
        
        if (i == childCount - 1) {
            //Draw the selected child last
            return selectedIndex;
        } else if (i >= selectedIndex) {
            // Move the children to the right of the selected child earlier one
            return i+1;
        } else {
            // Keep the children to the left of the selected child the same
            return i;
        }
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Logger2.log("BasicScrollViewLOG","newsongscrollview onFocusChanged");
        //Give the selected child focus.
        if (gainFocus&& selectedView != null) {
        	selectedView.requestFocus(direction);
        }
    }
	@Override
	public int getItemChildrenSelectedIndex() {
		 return (getScrollviewWidth()/2-getSeletedCenterOffset())/(getScrollviewWidth()/screenItemChildrenNum);
	}

    /**
     * Responsible for fling behavior. Use {@link #startFling(int)} to
     * initiate a fling. Each frame of the fling is handled in {@link #run()}.
     * A FlingRunnable will keep re-posting itself until the fling is done.
     * 
     */
    private class FlingRunnable implements Runnable {
        /**
         * Tracks the decay of a fling scroll
         */
        private float friction = DEFUALT_FLING_GRAVITY;//间接表示系数衰减作用
		private BasicScroller scroller;

        /**
         * X value reported by the scroller on the previous fling
         */
        private int lastFlingX;

        public FlingRunnable() {
            scroller = new BasicScroller(getContext());
        }

        public void setFriction(float friction) {
			this.friction = friction;
			 scroller.setGravity(friction);
		}

		private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        public boolean isScrollerFinished(){
            return scroller.isFinished();
        }
        
        /*惯性*/
        public void startFling(int velocityX) {
        	if(velocityX ==0){
        		return;
        	}
            refurbishScrollState(2);//惯性滚动
            startCommon();
            // A negative velocity starts X at Integer.MAX_VALUE, so the fling has room to decrease
            // without going past the scroller's bounds.
            int initialX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            lastFlingX = initialX;
            scroller.fling(initialX, 0, velocityX, 0, 
                    0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }
        /*定位对齐位置*/
        public void startSnapFling(int velocityX,int pageNum) {
        	if(velocityX ==0){
        		return;
        	}
            refurbishScrollState(2);//惯性滚动
            startCommon();
            int initialX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            lastFlingX = initialX;
            scroller.startPageFling(initialX, 0, velocityX, 0, 
                    0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE,
                    getWidth()/screenItemChildrenNum,pageNum);//每页的最大偏移
           post(this);
        }
        /*变速对齐 点击item时 对齐位置*/
        public void startScroll(int distance) {
        	if(distance ==0){
        		return;
        	}
            refurbishScrollState(2);//惯性滚动
            startCommon();
            lastFlingX = 0;
            // The scroller moves opposite to distance because run() takes lastFlingX - x as the
            // child offset, so the children end up moving by +distance.
            scroller.startScroll(0, 0, -distance, 0, animationDuration);
            post(this);
        }
        
       /*按给定时长对齐*/
        public void startUsingDistance(int distance,int duration) {
        	if(distance ==0){
        		return;
        	}
            refurbishScrollState(2);//惯性滚动
            startCommon();
            lastFlingX = 0;
             Logger2.log("BasicScrollViewLOG","FlingRunnable startUsingDistance  mLastFlingX = "+lastFlingX);
            scroller.startScroll(0, 0, -distance, 0, duration);
            post(this);
        }
        

        public void endFling(boolean scrollIntoSlots) {
            removeCallbacks(this);
            finishFling(scrollIntoSlots);
        }
        

		private void finishFling(boolean scrollIntoSlots) {
            scroller.setFinished(true);
           
            // Only a fling in progress (state 2) goes back to idle and loads data here, and in
            // paged style it then snaps.
            if(getScrollState()==2){//惯性滚动
            	refurbishScrollState(0);
            	 if(scrollViewStyle==1){
            		 scrollIntoPageSlots();//分页适用
            	 }
            }
            
        }

        @Override
        public void run() {
            Logger2.log("BasicScrollViewLOG","newsongscrollview FlingRunnable run.. position:"+selectedPosition+
            		"    mLastFlingX = "+lastFlingX);
            if (itemCount == 0) {
                finishFling(true);
                return;
            }
            
            needsLayout = false;
            BasicScroller scroller = this.scroller;
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            
            // Flip sign to convert finger direction to list items direction
            int delta = lastFlingX - x;
            
            Logger2.log("BasicScrollViewLOG","BasicScrollView FlingRunnable delta = "+delta+"    x = "+x+"     getWidth() = "+getWidth());
            // Each frame moves at most one screen width minus one pixel, so views are never
            // skipped over between recycle and fill passes.
            if(delta > 0){
            	downTouchPosition = firstPosition;
                delta = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 1, delta);
            } else {
            	int offsetToLast = getChildCount()  - 1;
                downTouchPosition = offsetToLast + firstPosition;
                delta = Math.max(-(getWidth() - getPaddingRight() - getPaddingLeft() - 1), delta);
            }
            Logger2.log("BasicScrollViewLOG","BasicScrollView FlingRunnable delta = "+delta);
            // Pretend that each frame of a fling scroll is a touch scroll
            trackMotionScroll(delta);
            
            
            // needsLayout is cleared before the step; if the step hit an end or the fill found no
            // children, the fling stops and finishes.
            if (more && !needsLayout) {
                // Keep going...
                lastFlingX = x;
                post(this);
            } else {
                finishFling(true);
            }
             
        }
    }

	  /**
     * LayoutParams for the items.
     */
     public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        
        public LayoutParams(int w, int h) {
            super(w, h);
        }
        
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
