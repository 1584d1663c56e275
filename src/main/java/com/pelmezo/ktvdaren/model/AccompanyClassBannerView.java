/*
 * Shows one track's cover image as a clickable banner. setSize stores the load size, and setItem
 * either clears the image for a null track or loads the cover URL into the inflated BaseImageView
 * with a default placeholder. Taps go to AccompanyBannerClickListener.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;

public class AccompanyClassBannerView extends FrameLayout {

	private BaseImageView bannerImg;
	public static final String TAG = AccompanyClassBannerView.class.getSimpleName();
	com.pelmezo.ktvdarenlib.model.Track item;
	private int width;
	private int height;
	
	/**
	 * Call this before setItem, because bindBanner reads these values when it starts the load.
	 */
	public void setSize(int width,int height){
		
		this.width = width;
		this.height = height;
	}

	public AccompanyClassBannerView(Context context, AttributeSet attrs){
	    super(context,attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	    bannerImg = (BaseImageView) findViewById(R.id.accompany_class_banner_img);
	    bannerImg.setOnClickListener(new AccompanyBannerClickListener(this));
	}
	
	public void setItem(com.pelmezo.ktvdarenlib.model.Track item){
		
		this.item = item;
		if (this.item == null) {
			clearImage();
		}
		else {
			bindBanner();
		}
	}
	
	public void clearImage() {
		bannerImg.setImageDrawable(null);
	}

	public com.pelmezo.ktvdarenlib.model.Track getEntity() {
		return item;
	}
	
	private void bindBanner() {
    	ImageSource imageSource = (this.item == null) ? null : this.item.getCover();
    	// Negative sizes are clamped, so setSize(-1, 200) loads with 0 and 200.
    	width = width < 0? 0:width;
		height = height < 0? 0:height;
    	bannerImg.loadUrl(imageSource == null ? null : imageSource.getFullUrl(),
    			ImageLoader.getImageListener(bannerImg, R.drawable.banner_view_default, R.drawable.banner_view_default), width, height,true,5000);
    }
}
