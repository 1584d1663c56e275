/*
 * A row view for a chorus work that shows a UserProfile3's head image, user name, title, upload
 * time, listen count and flower count. Children are found after inflation, so setItem must come
 * after that. setItem fills every text and then reloads the head image from the item's image
 * source.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.UserProfile3;

public class ChorusZuopinItemView extends LinearLayout {

	private RoundedScaleImageView headImage;
	private TextView userName;
	private TextView titleView;
	private TextView uploadTimeView;
	private TextView listenedCountView;
	private TextView flowerCountView;

	UserProfile3 item;

	public ChorusZuopinItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headImage = (RoundedScaleImageView) findViewById(R.id.chorus_zuopin_img_head);
		userName = (TextView) findViewById(R.id.chorus_zuopin_txt_username);
		titleView = (TextView) findViewById(R.id.chorus_zuopin_txt_title);
		uploadTimeView = (TextView) findViewById(R.id.chorus_zuopin_txt_uploadtime);
		listenedCountView = (TextView) findViewById(R.id.chorus_zuopin_txt_listenedcount);
		flowerCountView = (TextView) findViewById(R.id.chorus_zuopin_txt_flowercount);
		// A click on the head image goes to a ChorusWorkClickListener built with this row.
		headImage.setOnClickListener(new ChorusWorkClickListener(this));
	}

	public void setItem(UserProfile3 v) {
		item = v;

		userName.setText(v.getUserName());
		uploadTimeView.setText(v.getUploadTime());
		// The counts are joined with "" so setText gets a string; an int would be read as a
		// resource id.
		listenedCountView.setText(v.getListenedCount() + "");
		flowerCountView.setText(v.getFlowerCount() + "");
		titleView.setText(v.getTitle());
		refreshHead();
	}

	public void refreshHead() {
		// With no item bound, loadImage receives a null source.
		com.pelmezo.ktvdarenlib.image.ImageSource isrc = item == null ? null : item.getHeadImageSource();
		headImage.loadImage(isrc);
	}

}
