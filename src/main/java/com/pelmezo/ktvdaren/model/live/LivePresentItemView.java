/*
 * Present (gift) cell for a live room that shows an image, a name and either a price or a seconds
 * countdown. setItem binds a GoodsEntityV1. Ids above 1000000 get a local drawable and a lazily
 * created 15-second timer, and other ids load their small image from a URL. startCountdown
 * switches the cell to the timer text and starts the timer. The timer's onTick rewrites the
 * seconds text, and onFinish clears the counting flag and swaps back to the price. The counting
 * flag is shared by the outer view and the inner timer.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;

public class LivePresentItemView extends LinearLayout {
	private BaseImageView presentImage;
	private TextView nameText;
	private TextView priceText;
	private TextView timerText;
	
	/**
	 * Created in setItem only for ids above 1000000. It is kept for the life of the view, so a
	 * rebound cell reuses the same timer.
	 */
	private PresentCountdownTimer countdown;
	private GoodsEntityV1 item;
	/**
	 * Set by startCountdown and cleared by the timer's onFinish. The timer's isCounting reads this
	 * same field.
	 */
	private boolean counting;
	
	public LivePresentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		presentImage = (BaseImageView) findViewById(R.id.img_present);
		nameText = (TextView) findViewById(R.id.tv_present_name);
		priceText = (TextView) findViewById(R.id.tv_present_price);
		timerText = (TextView) findViewById(R.id.tv_timer);
	}
	
	public void showCountdown() {
		priceText.setVisibility(View.GONE);
		timerText.setVisibility(View.VISIBLE);
		// Fixed starting label that matches the 15000 ms timer. onTick replaces it once the timer
		// runs.
		timerText.setText("15秒");
	}
	
	/**
	 * Reads item, so setItem must have run first. The label switches to the timer on every call,
	 * but the timer starts only for ids above 1000000 while no countdown is running. A second call
	 * during a countdown leaves the running timer alone.
	 */
	public void startCountdown(){
		showCountdown();
		
		// The same id test in setItem is what creates countdown, so the timer exists whenever this
		// branch starts it.
		if (item.getId() > 1000000 && !counting) {
			countdown.start();
			this.counting = true;
		}
	}
	
	public boolean isCounting(){
		return this.counting;
	}
	
	public void showPrice() {
		priceText.setVisibility(View.VISIBLE);
		timerText.setVisibility(View.GONE);
	}
	
	public void setItem(GoodsEntityV1 entity){
		if (null != entity) {
			
			this.item = entity;
			
			nameText.setText(entity.getName());
			
			int price = entity.getPrice();
			// A price of 0 shows the free label instead of the number. For example, 0 becomes "免费"
			// and 50 becomes "50".
			if (price != 0) {
				priceText.setText(price + "");
			} else {
				priceText.setText("免费");
			}
			
			// ids above 1000000 are free presents with a countdown
			int id = this.item.getId();
			if (id > 1000000) {
				if (null == countdown) {
					Log.d("CountdownTime", "new");
					// 15000 ms in total with 1000 ms ticks.
					countdown = new PresentCountdownTimer(15000, 1000);
				} 
				
				// Lets a reused cell keep showing the timer if its countdown is still running from
				// an earlier bind.
				if (countdown.isCounting()) {
					priceText.setVisibility(View.GONE);
					timerText.setVisibility(View.VISIBLE);
				} else {
					priceText.setVisibility(View.VISIBLE);
					timerText.setVisibility(View.GONE);
				}
				
				setFreePresentImage(id);
				
			} else {
				priceText.setVisibility(View.VISIBLE);
				timerText.setVisibility(View.GONE);
				
				loadSmallImage();
			}
		} 
	}
	
	private void setFreePresentImage(int id) {
		// Maps an id to an offset from 1000000. For example, 1000001 gives 1, which is the flower
		// drawable. Other offsets leave the image as it was.
		switch (id - 1000000) {
		case 1:
			setImage(R.drawable.live_present_small_flower);
			break;
		}
	}
	
	private void loadSmallImage() {
		presentImage.loadUrlWithResource(item.getSmallImgUrl(), 0);
	}
	
	private void setImage(int id) {
		presentImage.setImageResource(id);
	}
	
	private class PresentCountdownTimer extends CountDownTimer {
		
		public PresentCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("CountdownTime", "count = " + millisUntilFinished/1000);
			// Integer division drops the fraction. For example, 14999 ms shows as "14秒".
			timerText.setText(millisUntilFinished/1000 + "秒");
		}

		@Override
		public void onFinish() {
			Log.d("CountdownTime", "finish");
			// Clearing the flag lets a later startCountdown start the timer again.
			counting = false;
			showPrice();
		}
		
		public boolean isCounting() {
			return counting;
		}
	}
}
