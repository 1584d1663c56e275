package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * Scroller supporting timed scrolls, flings and page-aligned flings. Once a
 * scroll is over, computeScrollOffset() returns false.
 */
public class BasicScroller {
	/**
	 * Mode 0 is a timed interpolated scroll, 1 a friction fling, 2 a fling snapped to page
	 * multiples.
	 */
	private String logTag = "BasicScrollerLOG";
	private int mode;

	private int startX;
	private int startY;
	private int finalX;
	private int finalY;

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	private int currX;
	private int currY;
	private long startTime;
	private int duration;
	private float invDuration;
	private float deltaX;
	private float deltaY;
	private float xDirection=0.0f;
    private float yDirection=1.0f;
    
	
	private boolean finished;
	private Interpolator interpolator;

	private float gravity = 12.8f;
	private float flingFriction = 0.015f;
	private final float deceleration;
	
	private float splineCoefficient;
	private float splineNormalize;
	private float initialVelocity;
	
	public BasicScroller(Context context, Interpolator interpolator) {
		finished = true;
		this.interpolator = interpolator;
		float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		// Deceleration in pixels per second squared: gravity times inches per metre times pixels
		// per inch times friction. At density 1 that is 160 * 504 * 0.015, about 1210.
		deceleration = ppi * (gravity * 39.37f) * flingFriction;
	}

	public BasicScroller(Context context) {
		this(context, null);
	}

	/**
	 * Takes effect only for scrollers built later, since deceleration is fixed in the constructor.
	 */
	public void setGravity(float gravity) {
		this.gravity = gravity;
	}

	/**
	 * Returns whether the scroller has finished scrolling.
	 * 
	 * @return True if the scroller has finished scrolling, false otherwise.
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Force the finished field to a particular value.
	 * 
	 * @param finished
	 *            The new finished value.
	 */
	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Returns the current X offset in the scroll.
	 * 
	 * @return The new X offset as an absolute distance from the origin.
	 */
	public final int getCurrX() {
		return currX;
	}
	
	/**
	 * Call this when you want to know the new location. If it returns true, the
	 * animation is not yet finished.
	 */
	public boolean computeScrollOffset() {
		Logger2.log(logTag, "Myscroll computeScrollOffset start   "+finished+"   mMode = "+mode);
		
		if (finished) {
			Logger2.log(logTag, "Myscroll computeScrollOffset return false");
			return false;
		}

		// Once the duration has elapsed the position jumps to the final point and false is
		// returned.
		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
		Logger2.log(logTag,"Myscroll computeScrollOffset  timepassed = "+timePassed+"    mDuration = "+duration);
		if (timePassed < duration) {
			switch (mode) {
			case 0:
				float sc = timePassed * invDuration;
                float x = (interpolator == null) ? viscousFluid(sc) : interpolator.getInterpolation(sc);
                currX = startX + Math.round(x * deltaX);
                currY = startY + Math.round(x * deltaY);
                Logger2.log(logTag,"Myscroll computeScrollOffset  mCurrX = "+currX+"   x = "+x);
				break;
			case 1:
				float timePassedSeconds = timePassed / 1000.0f;
				// Distance under constant deceleration: v*t - a*t*t/2, projected onto each axis
				// and pinned to the bounds.
				float distance = initialVelocity * timePassedSeconds
						- (deceleration * timePassedSeconds * timePassedSeconds) / 2.0f;
				currX = startX
						+ Math.round(xDirection * distance);
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);
				
				currY = startY
						+ Math.round(distance * yDirection);
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);
				// Reaching the pinned end early ends the fling, but this call still returns true.
				if (currX == finalX && currY == finalY) {
                    finished = true;
                }
				break;
			case 2:
				float pageTimePassedSeconds = timePassed / 1000.0f;
				float pageDistance = initialVelocity * pageTimePassedSeconds
						- (deceleration * pageTimePassedSeconds * pageTimePassedSeconds) / 2.0f;
				currX = startX
						+ Math.round(xDirection * pageDistance);
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);
                Logger2.log(logTag,"Myscroller computeScrollOffset distance:"+pageDistance+"   mCurrX:"+currX);
				currY = startY
						+ Math.round(pageDistance * yDirection);
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);
				if (currX == finalX && currY == finalY) {
                    finished = true;
                    Logger2.log(logTag,"Myscroller computeScrollOffset break distance:"+pageDistance+"   mCurrX:"+currX);

                }
				break;
			default:
				break;
			}		
			return true;
		}
		Logger2.log(logTag, "mDuration out!");
		currX = finalX;
		currY = finalY;
		finished = true;
		return false;
	}

	/**
	 * Start scrolling based on a fling gesture. The distance traveled will
	 * depend on the initial velocity of the fling.
	 * 
	 * @param startX
	 *            Starting point of the scroll (X)
	 * @param startY
	 *            Starting point of the scroll (Y)
	 * @param velocityX
	 *            Initial velocity of the fling (X) measured in pixels per
	 *            second.
	 * @param velocityY
	 *            Initial velocity of the fling (Y) measured in pixels per
	 *            second
	 * @param minX
	 *            Minimum X value. The scroller will not scroll past this
	 *            point.
	 * @param maxX
	 *            Maximum X value. The scroller will not scroll past this
	 *            point.
	 * @param minY
	 *            Minimum Y value. The scroller will not scroll past this
	 *            point.
	 * @param maxY
	 *            Maximum Y value. The scroller will not scroll past this
	 *            point.
	 */
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		mode = 1;
		finished = false;
		float velocity = (float) Math.hypot(velocityX, velocityY);
		
		initialVelocity=velocity;
		// Duration is the time to stop, v/a in milliseconds; zero velocity gives zero duration, so
		// the next compute finishes immediately.
		duration=(int)(1000.0f*velocity/deceleration);
		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		// Zero velocity would divide by zero, so a unit direction is used instead.
		xDirection = (velocity == 0.0f ? 1.0f : velocityX / velocity);
		yDirection = (velocity == 0.0f ? 1.0f : velocityY / velocity);
		
		// Stopping distance v*v/(2a); it is pinned to the bounds, so finalX may lie short of the
		// natural end.
		int totalDistance = (int) ((velocity * velocity) / (2.0f * deceleration));
		
		
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		finalX = startX
				+ Math.round(totalDistance * xDirection);
		// Pin to minX <= finalX <= maxX
		finalX = Math.min(finalX, this.maxX);
		finalX = Math.max(finalX, this.minX);
		
		finalY = startY
				+ Math.round(totalDistance * yDirection);
		// Pin to minY <= finalY <= maxY
		finalY = Math.min(finalY, this.maxY);
		finalY = Math.max(finalY, this.minY);
	
	}
	
	public void startPageFling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY,int pagesize,int curoffset) {
		
		mode = 2;
		finished = false;
		final int offset = curoffset;
		boolean isLeft=false;
		if(velocityX>=0)
		{	
			Logger2.log(logTag, "MyScroller pagefling 向左");
			isLeft=true;
		}
		else 
		{
			Logger2.log(logTag, "MyScroller pagefling 向右");
			isLeft=false;
		}
		// Reduces the offset to its remainder within one page, keeping its sign; pagesize must be
		// non-zero.
		if(curoffset>=0){
    		curoffset=Math.abs(curoffset)%pagesize;
    	}else{
    		curoffset=-(Math.abs(curoffset)%pagesize);
    	}
		float velocity = (float) Math.hypot(velocityX, velocityY);
		int totalDistance = (int) ((velocity * velocity) / (2.0f * deceleration));

		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		
		xDirection = (velocity == 0.0f ? 1.0f : velocityX / velocity);
		yDirection = (velocity == 0.0f ? 1.0f : velocityY / velocity);
		
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;

		Logger2.log(logTag, "Myscroller totalDistance1:"+totalDistance+"  curoffset:"+curoffset+"  velocity:"+velocity+"   velocityX:"+velocityX);
		
		// align the fling distance to page boundaries
		if(isLeft==true){
    		if(curoffset<=0){
    			
    			if(Math.abs(totalDistance)%pagesize==0){
    				totalDistance+=curoffset;
    			}
    			else{
    				totalDistance=curoffset+(((Math.abs(totalDistance)+pagesize-1)/pagesize)*pagesize);
    			}
    		}else{
    			if(Math.abs(totalDistance)%pagesize==0){
    				totalDistance=curoffset;
    			}else{
    				totalDistance=curoffset+((((Math.abs(totalDistance)+pagesize-1)/pagesize)-1)*pagesize);
    			}
    		}
    	}else{
    		if(curoffset>=0){
    			
    			if(Math.abs(totalDistance)%pagesize==0){
    				totalDistance-=curoffset;
    			}else{
    				totalDistance=(((Math.abs(totalDistance)+pagesize-1)/pagesize)*pagesize)-curoffset;
    			}
    		}else{
    			if(Math.abs(totalDistance)%pagesize==0){
    				totalDistance=-curoffset;
    			}else{
    				totalDistance=((((Math.abs(totalDistance)+pagesize-1)/pagesize)-1)*pagesize)-curoffset;
    			}
    		}
    	}
		
		// Velocity is recomputed so a constant-deceleration fling stops exactly at the aligned
		// distance; a negative distance here gives NaN.
		this.initialVelocity=(float)Math.sqrt((2.0f * deceleration * totalDistance));
		this.duration=(int)(1000.0f*initialVelocity/deceleration);	
		finalX = startX
				+ Math.round(totalDistance
						* xDirection);
		// Pin to minX <= finalX <= maxX
		finalX = Math.min(finalX, this.maxX);
		finalX = Math.max(finalX, this.minX);
		Logger2.log(logTag, "fling : mMaxX = "+this.maxX+"   mMinX = "+this.minX+"    totalDistance = "+totalDistance+"   startX = "+startX+"     mFinalX = "+finalX+"     offset = "+offset);
		
		finalY = startY
				+ Math.round(totalDistance * yDirection);
		// Pin to minY <= finalY <= maxY
		finalY = Math.min(finalY, this.maxY);
		finalY = Math.max(finalY, this.minY);		
	}
	
	/**
	 * Viscous curve: exponential approach below 1, then an ease-out that starts at 1/e so the two
	 * halves join.
	 */
	private float viscousFluid(float x)
    {
        x *= splineCoefficient;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787945f;
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x * splineNormalize;
    }
	
	/**
	 * Start scrolling by (dx, dy) from (startX, startY) over the given
	 * duration.
	 */
	public void startScroll(int startX, int startY, int dx, int dy,
			int durationMillis) {
		mode = 0;
		finished = false;
		duration = durationMillis;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		finalX = startX + dx;
		finalY = startY + dy;
		deltaX = dx;
		deltaY = dy;
		 invDuration = 1.0f / duration;
		 
		 // Normalization must be reset to 1 before measuring viscousFluid(1), otherwise the old
		 // factor would scale the new one.
		 this.splineCoefficient=8.0f;
		 this.splineNormalize=1.0f;	
	     splineNormalize = 1.0f / viscousFluid(1.0F);

		// Only X is reset; currY keeps its previous value until the first compute.
		currX = 0;

	}
}
