/*
 * A list item that stacks a wrapped anchor view over an expand container, with a divider line
 * below them, and slides the container by animating its bottom margin. At -EXPAND_BG_HEIGHT the
 * item shrinks by the background's height, which pulls the container out of view, and the divider
 * shows; isPlaying reports this state. At 0 the container is fully shown and the divider is
 * invisible; isHidden reports this state. setLocked heads for the first state and setVisible for
 * the second, and each does nothing more when the item is already there.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;

public class ExpandableListItemView extends LinearLayout implements MediaController {
	public static final String TAG = ExpandableListItemView.class.getSimpleName();
	/**
	 * This is read from application resources when the class loads, so
	 * KtvDarenApplication.application must be set before this view is first used.
	 */
	private static final int EXPAND_BG_HEIGHT = KtvDarenApplication.application.getResources().getDrawable(R.drawable.list_item_expand_bg).getIntrinsicHeight();
	private LinearLayout.LayoutParams wrappedLayoutParams;
	private LinearLayout contentLayout;
	ImageView dividerView;
	private View expandView;
	private View wrappedView;
	private FrameLayout expandContainer;
	   
	public ExpandableListItemView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		
		contentLayout = new LinearLayout(context);
		this.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		dividerView = new ImageView(context);
		dividerView.setBackgroundResource(R.drawable.listitem_dividerline);
		this.addView(dividerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		expandContainer = new FrameLayout(context);
		expandContainer.setBackgroundResource(R.drawable.list_item_expand_bg);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		expandContainer.setPadding(0, 0, 0, 0);
		expandContainer.setOnTouchListener(new ExpandTouchListener(this));
		contentLayout.addView(expandContainer, lparams);
		
		// A fresh container has a margin of 0, so isPlaying is false and this call snaps the
		// margin to -EXPAND_BG_HEIGHT: items start collapsed.
		setLocked(false);
	}
	
	public View getWrappedView() {
		return wrappedView;
	}
	
	@Override
	public View getView() {
		// Detaches the wrapped view so the caller can add it to another parent.
		contentLayout.removeView(wrappedView);
		return wrappedView;
	}

	/**
	 * Puts the anchor at index 0, above the expand container. The anchor must have no parent,
	 * because ViewGroup.addView throws for a view that already has one.
	 */
	@Override
	public void setAnchor(View anchor) {
		wrappedView = anchor;
		ViewGroup.LayoutParams params = anchor.getLayoutParams();
		// If the anchor's params are not LinearLayout params, the params from
		// setWrappedLayoutParams are used, so call that method first; if neither exists, addView
		// uses its default params.
		if(params == null || !(params instanceof LinearLayout.LayoutParams)) {
			params = wrappedLayoutParams;
		}
		
		if(params == null)
			contentLayout.addView(anchor, 0);
		else
			contentLayout.addView(anchor, 0, params);
	}

	@Override
	public void setPosition(int position) {
		
	}

	@Override
	public boolean isPlaying() {
		return ((LinearLayout.LayoutParams)expandContainer.getLayoutParams()).bottomMargin == -EXPAND_BG_HEIGHT  
				&& dividerView.getVisibility() == View.VISIBLE;
	}

	public boolean isHidden() {
		return ((LinearLayout.LayoutParams)expandContainer.getLayoutParams()).bottomMargin == 0
				&& dividerView.getVisibility() == View.INVISIBLE;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Clearing stops a running slide where it is. A margin left between the two end values
		// fails both state checks, so the branch below runs in full.
		expandContainer.clearAnimation();
		dividerView.clearAnimation();
		if(!isHidden()) {
			if (visible) {
				// Slides the margin to 0 over 300 ms while the divider fades out; the other branch
				// reaches the same state at once.
				ExpandAnimation ea = new ExpandAnimation(expandContainer, true);
				ea.setDuration(300);
				
				AlphaAnimation aa = new AlphaAnimation(1f, 0f);
				aa.setDuration(300);
				aa.setAnimationListener(new CollapseAnimationListener(this));

				expandContainer.startAnimation(ea);
				dividerView.startAnimation(aa);
				expandContainer.requestLayout();
				onCollapseStarted();
			} else {
				dividerView.setVisibility(View.INVISIBLE);
				((LinearLayout.LayoutParams)expandContainer.getLayoutParams()).bottomMargin = 0;
				expandContainer.requestLayout();
			
			}
		}
		
	}

	@Override
	public void setLocked(boolean locked) {
		expandContainer.clearAnimation();
		dividerView.clearAnimation();
		if (!isPlaying()) {
			dividerView.setVisibility(View.VISIBLE);
			if(locked) {
				// Slides the margin to -EXPAND_BG_HEIGHT over 300 ms while the divider fades in.
				ExpandAnimation ea = new ExpandAnimation(expandContainer, false);
				ea.setDuration(300);
				ea.setAnimationListener(new ExpandAnimationListener(this));
				
				AlphaAnimation aa = new AlphaAnimation(0f, 1f);
				aa.setDuration(300);
				
				expandContainer.startAnimation(ea);
				dividerView.startAnimation(aa);
				expandContainer.requestLayout();
				onExpandStarted();
			} else {
				((LinearLayout.LayoutParams)expandContainer.getLayoutParams()).bottomMargin = -EXPAND_BG_HEIGHT;
				expandContainer.requestLayout();
			}	
		}
	}
	
	
	
	// Animates the target's bottom margin between its current value and 0 or -EXPAND_BG_HEIGHT.
	class ExpandAnimation extends Animation {

		private int startMargin;
		private int endMargin;
		private LinearLayout.LayoutParams params;
		private boolean expanding;
		private View target;

		public ExpandAnimation(View target, boolean expanding) {
			this.target = target;
			this.expanding = expanding;
			params = (LinearLayout.LayoutParams) target.getLayoutParams();
			
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		
			// The start margin is read here, when the animation starts, rather than in the
			// constructor, so a half-finished margin becomes the starting point.
			startMargin = params.bottomMargin;
			endMargin = expanding ?  0: -EXPAND_BG_HEIGHT ;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// params is the target's live LayoutParams, and requestLayout applies each new value.
			// For example, sliding from -60 to 0, an interpolatedTime of 0.5 gives -30.
			int curr = (int)(startMargin + (endMargin - startMargin) * interpolatedTime);
			
			params.bottomMargin = curr;

			target.requestLayout();

		
	}
	}
	
	
	public void setExpandView(View expandView, FrameLayout.LayoutParams params) {
		this.expandView = expandView;
		// Removes any earlier expand view, so the container holds one child.
		expandContainer.removeAllViews();
		expandContainer.addView(expandView, params);
	}

	public View getExpandView() {
		return expandView;
	}
	
	public void setWrappedLayoutParams(LinearLayout.LayoutParams params) {
		wrappedLayoutParams = params;
	}
	
	/**
	 * Empty hooks for subclasses. The two Started hooks are called from setVisible and setLocked
	 * when their animations begin.
	 */
	protected void onCollapseEnded() {};
	protected void onExpandEnded() {};
	protected void onCollapseStarted() {};
	protected void onExpandStarted() {};
}
