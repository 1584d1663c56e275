/*
 * Displays a city's area ads in an ImageSwitcher and rotates them on a timer. After inflation it
 * finds the switcher and button by attribute ids and reads the city name from the hosting
 * LocationRenqiTabActivity. It then shows a default background, sends a getareaads request whose
 * reply goes to AdsResponseHandler, and schedules ADViewLayoutTask every 8 seconds on one
 * background thread. Loaded entries live in adEntities, and currentIndex picks the one a tap
 * reports to the UrlCallback. Image loads are kept in requests so recycle can cancel them, and
 * detaching from the window shuts the scheduler down.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.LocationRenqiTabActivity;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.model.LocationAdsEntity;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows the area ads of the current city in an ImageSwitcher and switches them periodically.
 */
public class ADView extends FrameLayout implements BitmapViewHelper.ViewRecyclable, View.OnClickListener {
	private String logTag = "ADViewLOG";
	
	ImageSwitcher imageSwitcher;
	Button btnDelete;
	
	private int imageSwitcherId;
	private int btnDeleteId;
	
	Context context;
	
	/**
	 * Receives the link of the ad on screen when the switcher is tapped.
	 */
	public static interface UrlCallback {
		public void onUrlSelected(String url);
	}
	
	/**
	 * Runs ADViewLayoutTask; it is created once in startAutoSwitch and is shut down and cleared in
	 * onDetachedFromWindow.
	 */
	private ScheduledExecutorService schExecutor;
	
	ArrayList<LocationAdsEntity> ads;
	
	String cityName;
	
	private UrlCallback callback;
	
	/**
	 * Ads in the order addEntity appended them; currentIndex and getImgUrl index into this list.
	 */
	List<LocationAdsEntity> adEntities = new ArrayList<LocationAdsEntity>();
	
	Handler handler = new Handler();
	
	/**
	 * Position in adEntities of the ad on screen; the tap handler checks it against the list size
	 * before using it.
	 */
	int currentIndex = 0;
	
	Map<String, String> urlMap = new HashMap<String, String>();
	
	/**
	 * Pending image loads started by loadImage, kept so that recycle can cancel them.
	 */
	List<ImageLoader.ImageContainer> requests = new ArrayList<ImageLoader.ImageContainer>();

	String currentUrl;
	
	public ADView(Context context) {
		super(context);
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute index 0 is the switcher id and index 1 the button id; a missing one reads as 0
		// and makes inflation fail with IllegalArgumentException.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ADView, 0, 0);
		imageSwitcherId = a.getResourceId(0, 0);
        if (imageSwitcherId == 0) {
            throw new IllegalArgumentException("The imageswitcherid attribute is "
                    + "required and must refer to a valid child.");
        }
        btnDeleteId = a.getResourceId(1, 0);
        if (btnDeleteId == 0) {
            throw new IllegalArgumentException("The mBtnDeleteId attribute is "
                    + "required and must refer to a valid child.");
        }
		a.recycle();
		initContext();
	}

	public void setOnAdViewBackCalled(UrlCallback callback) {
		this.callback = callback;
	}
	
	public ImageSwitcher getImageSwitcher() {
		return imageSwitcher;
	}
	
	public Button getBtnDelete() {
		return btnDelete;
	}
	
	public ScheduledExecutorService getmSchExecutor() {
		return schExecutor;
	}

	private void initContext() {
		context = this.getContext();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageSwitcher = (ImageSwitcher) this.findViewById(imageSwitcherId);
        if (imageSwitcher == null
                || !(imageSwitcher instanceof ImageSwitcher)) {
            throw new IllegalArgumentException("the mImageSwitcher attr must refer to an existing MyADViewPager");
        }
        btnDelete = (Button) this.findViewById(btnDeleteId);
        btnDelete.setOnClickListener(new AdViewClickListener(this));
        if (btnDelete == null
                || !(btnDelete instanceof Button)) {
            throw new IllegalArgumentException("the mTypeImageName[i] attr must refer to an existing Button");
        }
        
        // The hosting context must be a LocationRenqiTabActivity or this cast throws; the name is
        // read before startLoading because requestAds puts it into the query.
        cityName = ((LocationRenqiTabActivity)this.getContext()).getCityName();
        Log.d(logTag, "cityName: " + cityName);
        
        startLoading();
        
        startAutoSwitch();
        imageSwitcher.setOnClickListener(new AdEntryClickListener());
	}
	
	private void startAutoSwitch() {
		imageSwitcher.setFactory(new AdViewFactory(this));
	       
        imageSwitcher.setInAnimation(context, R.anim.fade_in);

        imageSwitcher.setOutAnimation(context, R.anim.fade_out);
        // getOutAnimation returns the animation just installed by setOutAnimation, so the listener
        // can only be attached after that call.
        imageSwitcher.getOutAnimation().setAnimationListener(new OutAnimationListener(this));
        // The null check keeps one scheduler per view; the task runs at once, then 8000 ms after
        // each run ends (fixed delay, not fixed rate).
        if (schExecutor == null) {
	        schExecutor = Executors.newSingleThreadScheduledExecutor();
			schExecutor.scheduleWithFixedDelay(new ADViewLayoutTask(this), 0, 8000, TimeUnit.MILLISECONDS);
        }
	}
	
	/**
	 * Delegates to the shared NetworkManager, passing 0 and 0 as the two size arguments.
	 */
	Bitmap loadBitmap(String imgUrl) {
		return NetworkManager.getInstance().getBitmap(imgUrl, 0, 0);
	}

    public void reset() {
        setDefaultBackground();
    }
    
    private void setDefaultBackground() {
    	imageSwitcher.setBackgroundResource(R.drawable.adview_default_bg);
    }
	
    /**
     * this function should be called later than onFinishInflate()
     */
    public void startLoading() {
        reset();
        
        requestAds();
    }

	private void requestAds() {
        // For a cityName of Hangzhou the query is city=Hangzhou; the reply is handled by an
        // AdsResponseHandler bound to this view.
        String args = "city=" + cityName;
        ServiceRequest serviceRequest = new ServiceRequest("AdService.aspx", "getareaads", args, new Object[0]);
        serviceRequest.execute(new AdsResponseHandler(this));
	}

	class AdEntryClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps are ignored while no ad exists at currentIndex; callback must be set through
			// setOnAdViewBackCalled before an ad can be tapped.
			if (ADView.this.adEntities != null && ADView.this.adEntities.size() > ADView.this.currentIndex && ADView.this.currentIndex>=0){
				LocationAdsEntity ad = ADView.this.adEntities.get(ADView.this.currentIndex);
				currentUrl = ad.getStrUrl();
				callback.onUrlSelected(currentUrl);
			}
		}
		
	}
	
	void addEntity(LocationAdsEntity entity) {
		Boolean add = false;
		if (adEntities == null || adEntities.size() == 0){
			add = true;
		} else {
			for (int i = 0; i < adEntities.size(); i++) {
				if (adEntities.get(i) == null) {
					add = true;
				}
				else {
					int bzId = adEntities.get(i).getAreaAdId();
					if (entity.getAreaAdId() != bzId) {
						add = true;
					}
				}
			}
		}
		if (add) {
			adEntities.add(entity);
		}
	}
	
	/**
	 * A null image path is passed on as a null name; the returned container is stored in requests
	 * so recycle can cancel it later.
	 */
	final void loadImage(LocationAdsEntity entity,boolean async) {
		String fileName;
		if (null == entity.getImgPath()) {
			fileName = null;
		} else {
			fileName = entity.getImgPath().toString();
		}
		AdImageLoadListener listener = new AdImageLoadListener(this, fileName, entity, async);
		ImageLoader.ImageContainer request = NetworkManager.getInstance().getImageLoader().get(fileName, listener, 0, 0, true, 0);
		requests.add(request);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the scheduler and clears the field so no further switch task is scheduled for a
		// detached view.
		if (schExecutor != null) {
			schExecutor.shutdown();
			schExecutor = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void recycle() {
		// Cancels pending loads from the front of the list until the list is empty.
		while (requests.size() > 0) {
			ImageLoader.ImageContainer request = requests.remove(0);
			request.cancelRequest();
		}
	}

	@Override
	public void restore() {
		// Restoring only brings back the default background; ads already in adEntities remain.
		reset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public String getImgUrl(int currentIndex) {
		// Throws IndexOutOfBoundsException when the index is outside adEntities; otherwise returns
		// the full image URL passed through BitmapUtils.sanitizeFileName.
		return BitmapUtils.sanitizeFileName(adEntities.get(currentIndex).getImgPath().getFullUrl());
	}


}
