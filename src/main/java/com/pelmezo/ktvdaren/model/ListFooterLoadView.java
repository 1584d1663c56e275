/*
 * Footer for a list that shows one of three child panes or none of them: a spinning loading pane,
 * a no-more pane or a failed pane. Each show method sets a status code and the visibility of all
 * three panes in the same call, so the panes and the code stay in step. Callers read the code
 * through isLoading or getStatus. The children are looked up in onFinishInflate, so no show method
 * may run before inflation finishes.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.R;

public class ListFooterLoadView extends FrameLayout {

    private View loadingView;
    private View noMoreView;
    private View failedView;
    private View loadingImage;
    private Animation loadingAnimation;

    /**
     * 0 hidden, 1 loading, 2 failed, 3 no more; volatile, so a read from another thread sees the
     * latest write.
     */
    private volatile int status = 0;

    public ListFooterLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Loaded once here and reused by every showLoading call.
        loadingAnimation = AnimationUtils.loadAnimation(context,
                R.anim.rotaterepeat);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingView = findViewById(R.id.list_footer_loading);
        noMoreView = findViewById(R.id.list_footer_no_more);
        failedView = findViewById(R.id.list_footer_failed);
        loadingImage = loadingView.findViewById(R.id.list_footer_loading_img);
    }

    public void showLoading() {
        status = 1;
        loadingView.setVisibility(View.VISIBLE);
        // Clearing and resetting before starting makes the spin restart from its first frame
        // instead of going on from a half-played one.
        loadingImage.clearAnimation();
        loadingAnimation.reset();
        loadingImage.startAnimation(loadingAnimation);
        noMoreView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
    }

    public void showNoMore() {
        status = 3;
        loadingView.setVisibility(View.INVISIBLE);
        loadingImage.clearAnimation();
        noMoreView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.INVISIBLE);
    }

    public void showFailed() {
        status = 2;
        loadingView.setVisibility(View.INVISIBLE);
        loadingImage.clearAnimation();
        noMoreView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.VISIBLE);
    }

    /**
     * True only from showLoading until the next showNoMore, showFailed or hideAll.
     */
    public boolean isLoading() {
        return (status == 1);
    }

    public int getStatus() {
        return (status);
    }
    
    public void hideAll(){
    	status = 0;
    	loadingView.setVisibility(View.INVISIBLE);
        noMoreView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
    }

}
