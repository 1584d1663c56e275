/*
 * Shows one image file, named by the intent extra "file", over a plain color background. Tapping
 * the image toggles a top bar with a 300 ms slide, and the back button finishes the activity.
 * isTopbarVisible flips when a slide starts, and isAnimating blocks further toggles. This class
 * only ever sets isAnimating to true; the animation listeners receive this activity and can reach
 * the package-visible flag.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class SingleImageBrowseActivity extends BaseAty implements View.OnClickListener {

	private String filePath;
	private String imageUrl;
	
	private BaseImageView imageView;
	private LinearLayout topBar;
	private View backButton;
	View topBarHideView;
	
	boolean isTopbarVisible;
	boolean isAnimating;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_img_browse_activity);
		
		imageView = (BaseImageView) findViewById(R.id.img_browse_img);
		topBar = (LinearLayout) findViewById(R.id.img_browse_topbar);
		topBarHideView = topBar.findViewById(R.id.img_browse_topbar_hide);
		backButton = topBar.findViewById(R.id.img_browse_topbar_goback);
		
		imageView.setOnClickListener(this);
		backButton.setOnClickListener(this);
	
		Intent intent = getIntent();
		filePath = intent.getStringExtra("file");
		imageUrl = intent.getStringExtra("url");
		// Without a file path, it shows a toast and finishes; the else branch keeps the load from
		// running on that path.
		if (filePath == null){
			ToastUtils.showShort(this, "加载图片失败！");
			finish();
		}
		else{
			loadImage();
		}
		
	}
	
	private void loadImage(){
		
		// The color resource is drawn until the image is available.
		imageView.loadUrlWithResource(filePath, R.color.single_image_bg);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.img_browse_img:
			if (isTopbarVisible){
				hideTopBar();
			}else{
				showTopBar();
			}
			break;
		case R.id.img_browse_topbar_goback:
			finish();
			break;
		}
		
	}
	
	private void showTopBar(){
		// Ignores taps while a slide is running or the bar is already shown.
		if (!isAnimating && !isTopbarVisible) {
			isAnimating = true;
			isTopbarVisible = true;
			topBar.clearAnimation();
			
			topBarHideView.setVisibility(View.VISIBLE);
			int hideH = topBarHideView.getHeight();
			// Moves the bar vertically from 0 to -hideH pixels, the measured height of the hide
			// view. fillAfter keeps it at the end position after the animation.
			Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
					0, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, -hideH);
			ani.setDuration(300);
			ani.setFillAfter(true);
			ani.setAnimationListener(new TopBarShowAnimationListener(this));
			topBar.startAnimation(ani);
		}

	}
	
	private void hideTopBar() {
		// Mirror of showTopBar: it runs only when the bar is shown and idle, and slides from
		// -hideH back to 0 at a linear rate.
		if (!isAnimating && isTopbarVisible) {
			isAnimating = true;
			isTopbarVisible = false;
			topBar.clearAnimation();
			
			topBarHideView.setVisibility(View.VISIBLE);
			int hideH = topBarHideView.getHeight();
			Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
					0, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, -hideH, 
					Animation.ABSOLUTE, 0);
			ani.setDuration(300);
			ani.setFillAfter(true);
			ani.setInterpolator(new LinearInterpolator());
			ani.setAnimationListener(new TopBarHideAnimationListener(this));
			topBar.startAnimation(ani);
		}

	}
}
