/*
 * List row that shows one work from a ZuopinEntity. onFinishInflate finds the children by fixed
 * ids and prepares an image target with a default cover. bindZuopin then fills in the name, post
 * time, type label, cover and expand button, cutting a fixed-form prefix and the .mp3 suffix from
 * the name. The row whose song id matches the expected id shows the remaining playback time and a
 * play or pause image from AppCleanup; updatePlayTime and hidePlayTime change that label later.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;

public class ZuopinZuopinNewItemView extends LinearLayout {

	private com.pelmezo.ktvdaren.model.OverlapImageView songImage;
	private TextView songName;
	private TextView songPlayTime;
	private TextView songTime;
	private TextView songType;
	private LinearLayout operateLayout;

	private ImageView songExpand;
	private com.android.volley.toolbox.ImageLoader.ImageListener imageLoader;
	private String logTag = "ZuopinZuopinItemViewLOG";
	private int mode = 1;

	private int position;
	/**
	 * Package-visible copy of the bound position, which is also stored in position and in the view
	 * tag.
	 */
	int index;

	private ZuopinEntity zuopinEntity;

	final float dpScale = 1.5F / getResources().getDisplayMetrics().density;

	public ZuopinZuopinNewItemView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ZuopinEntity getZuopinEntity() {
		return zuopinEntity;
	}

	public void setZuopinEntity(ZuopinEntity zuopinEntity) {
		this.zuopinEntity = zuopinEntity;
	}

	public ImageView getmSongImage() {
		return songImage;
	}

	public TextView getmSongName() {
		return songName;
	}

	public TextView getmSongTime() {
		return songTime;
	}

	public TextView getmSongPlayTime() {
		return songPlayTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		songImage = (OverlapImageView) findViewById(R.id.zuopin_item_image);
		songName = (TextView) findViewById(R.id.zuopin_item_name);
		songTime = (TextView) findViewById(R.id.zuopin_item_time);

		songType =  (TextView) findViewById(R.id.zuopin_item_type);

		songPlayTime = (TextView) findViewById(R.id.zuopin_item_playtime);
		operateLayout = (LinearLayout) findViewById(R.id.zuopin_item_operatelayout);

		songExpand = (ImageView) findViewById(R.id.zuopin_item_expand);

		ZuopinItemClickListener expandListener = new ZuopinItemClickListener(
				this);
		// The expand button gets a ZuopinItemClickListener built with this row.
		songExpand.setOnClickListener(expandListener);

		// Cover target with default_cd as its default drawable; loadSongImage passes it along with
		// each URL.
		imageLoader = new ViewBackgroundTarget(songImage, R.drawable.default_cd,null);
	}

	/**
	 * Bind the zuoPin data into this zuoPin view
	 * 
	 * @param zuoPin
	 *            the zuoPin data for this view
	 */
	public void bindZuopin(ZuopinEntity zuoPin, int pos, int expectSongID,
			boolean showSubLabel,int zuoPinMode,boolean showHechang) {
		// A null work is ignored, leaving the earlier binding and views as they were.
		if (zuoPin == null)
			return;
		
		index =pos;
		// Only 1 and 2 change the mode; other values keep the value from an earlier bind.
		if(zuoPinMode == 1 || zuoPinMode == 2){
			mode = zuoPinMode;			
		}
		
		this.zuopinEntity = zuoPin;

		loadSongImage();

		/**** 处理列表前面的歌曲名称和时间 *****/

		int start = zuopinEntity.getSongName() == null ? -1 : zuopinEntity
				.getSongName().indexOf('-');
		// 根据'-'和'_'的位置确定歌名的起点
		if (start == 3) {
			// A '-' at index 3 ends a prefix; the title starts after the '_' when that sits at
			// index 11, else after the '-'. Without it start is -1 and the title starts at index 0.
			if (zuopinEntity.getSongName().indexOf('_') == 11)
				start = zuopinEntity.getSongName().indexOf('_');
		} else {
			start = -1;
		}
		// Trace: for "ab1-defghij_Song.mp3" the first '-' is at 3 and '_' is at 11, so start is 11
		// and the shown name is "Song"; with '_' elsewhere start stays 3 and "defghij_Song" is
		// shown; with no '-' at 3 the text from index 0 up to .mp3 is shown.
		int end = zuopinEntity.getSongName() == null ? -1 : zuopinEntity
				.getSongName().indexOf(".mp3");
		if (end != -1) {

			String displayedName; // 用于存放截取时的子串
			if (zuopinEntity.getSongName() != null)

				displayedName = zuopinEntity.getSongName().substring(start + 1,
						zuopinEntity.getSongName().indexOf(".mp3"));

			else
				displayedName = "";
			songName.setText(displayedName);
		} else {
			// Without .mp3 the whole name is shown, prefix included, or empty text when the name
			// is null.
			songName.setText(zuopinEntity.getSongName() == null ? ""
					: zuopinEntity.getSongName());
		}

		songTime.setText(zuopinEntity.getSongPostTime() == null ? ""
				: zuopinEntity.getSongPostTime());

		// 设置类型标签
		updateTypeLabel();

		if (expectSongID == zuopinEntity.getSongID()) {

			songPlayTime.setVisibility(View.VISIBLE);
			// Remaining time is AppCleanup duration minus position, in ms, split into minutes and
			// seconds as in updatePlayTime.
			int minute = (AppCleanup.getDuration() - AppCleanup
					.getPosition()) / (1000 * 60);
			int second = ((AppCleanup.getDuration() - AppCleanup
					.getPosition()) / 1000) % 60;
			if (minute < 10) {
				if (second < 10) {
					songPlayTime.setText(String.format("-0%d:0%d'", minute,
							second));
				} else {
					songPlayTime.setText(String.format("-0%d:%d'", minute,
							second));
				}
			}
			if (AppCleanup.isPaused()) {
				songImage.setImageResource(R.drawable.dongtai_pause);
			} else {
				songImage.setImageResource(R.drawable.dongtai_play);
			}

		} else {

			songPlayTime.setText("");
			songPlayTime.setVisibility(View.GONE);
			songImage.setImageResource(R.drawable.dongtai_pause);

		}
		// INVISIBLE keeps the expand button's space, so rows line up whether or not it shows.
		if(showHechang == true){
			songExpand.setVisibility(View.VISIBLE);
		}else
		{
			songExpand.setVisibility(View.INVISIBLE);
		}
		
		position = pos;
		
		setTag(pos);
	}

	/**
	 * Picks the label from the stick flag and the chorus flag: a stick song gets 主打歌, with (合唱版)
	 * added when it is also a chorus; a chorus-only song gets 合唱版 on a second color; any other
	 * song gets null text on a fully transparent background.
	 */
	private void updateTypeLabel() {
		String comment = null;
		// The drawable is mutated so its color change stays with this row only.
		GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.shape_item_type).mutate();
		if (zuopinEntity.getIsStickMusic() == 1 ) {
			comment = "主打歌";
			if (zuopinEntity.isChorus()) {
				comment += "(合唱版)";
			}
			gd.setColor(0XFFFF9600);
		} else if (zuopinEntity.isChorus()) {
			comment = "合唱版";
			gd.setColor(0XFF0FAEE1);
		} else {
			gd.setColor(0X00000000);
		}

		songType.setBackgroundDrawable(gd);
		songType.setText(comment);
	}

	public void loadSongImage() {
		// A null entity or a missing picture gives a null URL to loadUrlWithTarget.
		ImageSource imgsrc = (this.zuopinEntity == null ? null : this.zuopinEntity.getSongPic100());
		songImage.loadUrlWithTarget((imgsrc != null ? imgsrc.toString() : null), imageLoader);
	}

	/**
	 * Remaining time is endTime minus beginTime, in ms; a begin of 0 and an end of 9000 give
	 * minute 0 and second 9, so the label reads -00:09'.
	 */
	public void updatePlayTime(int beginTime, int endTime) {

		songPlayTime.setVisibility(View.VISIBLE);
		int minute = (endTime - beginTime) / (1000 * 60);
		int second = ((endTime - beginTime) / 1000) % 60;
		if (minute < 10) {
			if (second < 10) {
				songPlayTime.setText(String.format("-0%d:0%d'", minute, second));
			} else {
				songPlayTime.setText(String.format("-0%d:%d'", minute, second));
			}
		}
		// This class does not override requestLayout, so this is the normal View request passed up
		// to the parent.
		requestLayout();

	}

	public void resetPlayTime() {
		hidePlayTime();
	}

	public void hidePlayTime() {
		songPlayTime.setText("");
		songPlayTime.setVisibility(View.GONE);
		requestLayout();
	}

}
