/*
 * Shows one PlayItem's cover as a clickable banner. onFinishInflate finds the image child,
 * attaches the click handler and builds an ImageLoader listener that shows the default banner
 * drawable both while loading and on error. setItem either loads the cover, passing the size from
 * setSize, or cancels loads and clears the image. Clicks are forwarded to
 * RecommendTabActivity.onAdClicked only when the view's context is that activity and an item is
 * set.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.RecommendTabActivity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.PlayItem;

public class AdBannerView extends FrameLayout {
	
	public static final String TAG = AdBannerView.class.getSimpleName();
	private BaseImageView bannerImage;
	private PlayItem entity;
	private ImageLoader.ImageListener imageListener;
	/**
	 * -1 means no size has been set. loadImage turns it into 0, and setSize only affects loads
	 * made after it.
	 */
	private int targetWidth = -1;
	private int targetHeight = -1;
	
	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdBannerView(Context context) {
		super(context);
	}
	
	public void setSize(int width, int height) {
		targetWidth = width;
		targetHeight = height;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bannerImage = (BaseImageView) findViewById(R.id.bannerview_img);
		bannerImage.setOnClickListener(new BannerClickListener());
		imageListener = ImageLoader.getImageListener(bannerImage, R.drawable.banner_view_default, R.drawable.banner_view_default);
	}
	

	public void setItem(PlayItem entity) {
		this.entity = entity;
		if (entity == null) {
			clearImage();
		} else {
			loadImage();
		}
	}
	public void clearImage() {
		bannerImage.cancelLoads();
		bannerImage.setImageDrawable(null);
	}
	public PlayItem getEntity() {
		return entity;
	}
	
	private void loadImage() {
		ImageSource cover = entity == null ? null : entity.getCover();
		int w = targetWidth < 0 ? 0 : targetWidth;
		int h = targetHeight < 0 ? 0 : targetHeight;
		// A missing cover passes a null url to loadUrl.
		bannerImage.loadUrl(cover == null ? null : cover.getFullUrl(), imageListener,
				w, h, true, 5000);
	}
	
	class BannerClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The click reads the entity current at click time, not the one present when the
			// listener was attached.
			PlayItem item = entity;
			Context ctx = getContext();
			if (item != null) {
				if (ctx != null && ctx instanceof RecommendTabActivity) {
					((RecommendTabActivity) ctx).onAdClicked(item);
				}
			}
		}
	}
}
