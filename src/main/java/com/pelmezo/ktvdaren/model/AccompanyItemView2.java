/*
 * A relative-layout row that shows an accompaniment track's title, singer and download state
 * button, with the views found by fixed resource ids. bindItem fills the texts, tags the view with
 * the track's bzId and asks AccompanyDownloadManager for the current status and progress.
 * updateProgress maps the status's high byte to the button's icon, label, background and text
 * color, and uses the low byte as the percent while downloading. Tapping the title or singer of a
 * row bound at index 0 opens SongRankListActivity for the track.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.SongRankListActivity;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.download.IntValueStore;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

public class AccompanyItemView2 extends RelativeLayout {

	private TextView titleView;
	private TextView singerView;
	private TextView lyricStatusView;
	protected TextView stateButton;
	protected ViewGroup stateBg;
	private ImageView dividerLine;
	/**
	 * Row position from bindItem; index 0 shows downloadedText in the 512 state, and it is the
	 * only position whose title and singer open the rank list.
	 */
	private int index;
	private String alternateText;

    private Drawable singNowIcon;
    private Drawable downloadIcon;

    private String tobeDownloadText;
    private String downloadingText;
    private String downloadedText;
    private String pausedText;
    private String failedText;

	private com.pelmezo.ktvdarenlib.model.AccompanyTrack accompanyEntity;

	/**
	 * Latest packed values passed in; volatile so other threads that read them see the last write.
	 */
	private volatile int progress = 0;
	private volatile int updateInfo = 0;

	public AccompanyItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadResources();
	}

	private void loadResources() {
		Context context = getContext();
		Resources res = context.getResources();
		singNowIcon = res.getDrawable(R.drawable.accompany_item_sing_now);
		downloadIcon = res.getDrawable(R.drawable.accompany_item_download);
		// setCompoundDrawables uses each drawable's bounds, so they are set to the intrinsic size
		// here.
		singNowIcon.setBounds(0, 0, singNowIcon.getIntrinsicWidth(), singNowIcon.getIntrinsicHeight());
		downloadIcon.setBounds(0, 0, downloadIcon.getIntrinsicWidth(), downloadIcon.getIntrinsicHeight());

		tobeDownloadText = context.getString(R.string.accompany_item_state_tobe_download);
		downloadingText = context.getString(R.string.accompany_item_state_downloading);
		downloadedText = context.getString(R.string.accompany_item_state_downloaded);
		pausedText = context.getString(R.string.accompany_item_state_pauseded);
		failedText = context.getString(R.string.accompany_item_state_failed);
	}
	
	@Override
	protected void onFinishInflate() {
		// Every view except the divider must exist in the layout, since they are used below and in
		// bindItem without null checks.
		titleView = (TextView) findViewById(R.id.tv_acompany_title);
		singerView = (TextView) findViewById(R.id.tv_singer_name);
		lyricStatusView = (TextView) findViewById(R.id.tv_accompany_lyric_status);
        stateBg = (ViewGroup) findViewById(R.id.accompany_item_state_button_bg);
        stateButton = (TextView) findViewById(R.id.tv_acompany_status);

        dividerLine = (ImageView) findViewById(R.id.accompany_item_inner_dividerline);

        lyricStatusView.setVisibility(View.GONE);

        // One listener instance serves both views because it reads only the row's fields, not the
        // tapped view.
        SongRankClickListener songRankClickListener = new SongRankClickListener();
        titleView.setOnClickListener(songRankClickListener);
        singerView.setOnClickListener(songRankClickListener);
	}
	
	public void bindItem(AccompanyTrack item, int index, String alternateText) {
		this.accompanyEntity = item;
		int bzId = item.getBzId();
		// The boxed bzId becomes the tag, so findViewWithTag with an equal Integer finds this row.
		setTag(bzId);
		this.index = index;
		this.alternateText = alternateText;
		singerView.setText(item.getSingerName());
		titleView.setText(item.getCaption());
		lyricStatusView.setVisibility(View.GONE);
		AccompanyDownloadManager dlMgr = AccompanyDownloadManager.getInstance();
		int taskStatus = dlMgr.getTaskStatus(bzId);
		// Passing false skips requestLayout while binding.
		updateProgress(taskStatus, false);
		int progress = dlMgr.getProgress(bzId);
		updateInfo(progress, false);
	}
	
	public void setItem(com.pelmezo.ktvdarenlib.model.AccompanyTrack item) {
		// Index 0 with a null alternate text means a downloaded track shows downloadedText.
		bindItem(item, 0, null);
	}
	
	public int getUpdateInfo() {
		return updateInfo;
	}

	public com.pelmezo.ktvdarenlib.model.AccompanyTrack getAccompanyEntity() {
		return accompanyEntity;
	}
	
	public void setInnerDividerLineEnable(boolean enable) {
		if (null != dividerLine) {
			if (enable) {
				dividerLine.setVisibility(VISIBLE);
			} else {
				dividerLine.setVisibility(GONE);
			}
		}
	}
	
	public void setDownloadProgress(int progress) {
		updateProgress(progress, true);
	}
	
	public void updateProgress(int progress, boolean requestLayout) {
		this.progress = progress;
		// For a high byte of 256 and a low byte of 75 the button shows downloadingText formatted
		// with 75 and no icon; unknown flags keep the previous look.
		int flag = DownloadStateFlags.highByte(progress);
		int percent = DownloadStateFlags.lowByte(progress);
		switch (flag) {
		case 512:
			stateButton.setCompoundDrawables(singNowIcon, null, null, null);
			if (index == 0) {
				stateButton.setText(downloadedText);
			} else {
				stateButton.setText(alternateText);
			}
			stateBg.setBackgroundResource(R.drawable.corner_gray_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_gray));
			break;
		case 0:
			stateButton.setCompoundDrawables(downloadIcon, null, null, null);
			stateButton.setText(tobeDownloadText);
			stateBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		case 256: 
			stateButton.setCompoundDrawables(null, null, null, null);
			stateButton.setText(String.format(downloadingText, percent));
			stateBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		case 2048:
			stateButton.setCompoundDrawables(null, null, null, null);
			stateButton.setText(failedText);
			stateBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		case 1024:
			stateButton.setCompoundDrawables(null, null, null, null);
			stateButton.setText(pausedText);
			stateBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		default: break;
		}
		
		// Within this class only setDownloadProgress passes true.
		if(requestLayout)
		{
			requestLayout();
		}
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void updateInfo(int info, boolean requestLayout) {
		// Stores the packed value that getUpdateInfo returns.
		this.updateInfo = info;
		int fileSize, downloadSize;
		fileSize = IntValueStore.getLowByte(info);
		downloadSize = IntValueStore.getMiddleByte(info);
		if(downloadSize <= 0 && fileSize > 0)
		{
			
		}
		
		if(requestLayout)
			requestLayout();
	}

	// Opens the song rank list for the bound accompaniment when index is 0.
	private class SongRankClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (accompanyEntity != null && index == 0) {
				Bundle args = new Bundle();
				int index = accompanyEntity.getPath().lastIndexOf("/");
				Integer.parseInt(accompanyEntity.getPath().substring(index + 1, accompanyEntity.getPath().length() - 4));
				// getFileName must be a plain integer or parseInt throws NumberFormatException;
				// the track is put in as a Serializable, so the target activity receives the whole
				// entity.
				args.putInt("bzid", Integer.parseInt(accompanyEntity.getFileName()));
				args.putString("musicName", accompanyEntity.getCaption());
				args.putSerializable("AccompanyEntity", accompanyEntity);
				Intent copyIntent = new Intent(getContext(), SongRankListActivity.class);
				copyIntent.putExtras(args);
				getContext().startActivity(copyIntent);
			}
		}
	}
}
