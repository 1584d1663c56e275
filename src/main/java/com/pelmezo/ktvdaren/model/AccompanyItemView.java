/*
 * A list row that shows one accompaniment track's title and singer and a state button reflecting
 * its download. bindItem fills the texts, tags the view with the track's bzId and pulls the
 * current status and progress from AccompanyDownloadManager. updateProgress turns the status's
 * high byte into an icon, label, background and text color, and uses the low byte as the percent
 * shown while downloading. Child views are found by resource ids read from styled attributes.
 * requestLayout is overridden to re-measure and lay out the row in place at its current size.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.download.IntValueStore;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

public class AccompanyItemView extends LinearLayout {

	private TextView songTitle;
	private TextView singerName;
	private TextView lyricStatus;
	protected TextView stateButton;
	protected LinearLayout stateBg;
	private View dividerLine;
	/**
	 * Row position given to bindItem; in the 512 state only index 0 shows downloadedText, and
	 * other rows show alternateText.
	 */
	int index;
	private String alternateText;

    private Drawable singNowIcon;
    private Drawable downloadIcon;

    private String tobeDownloadText;
    private String downloadingText;
    private String downloadedText;
    private String pausedText;
    private String failedText;
	/**
	 * Last packed status and info passed in; volatile so a read on another thread sees the latest
	 * write.
	 */
	private volatile int progress = 0;
	private volatile int updateInfo = 0;
	
	private int songTitleId;
	private int singerNameId;
	private int stateBgId;
	private int stateButtonId;

	AccompanyTrack accompanyEntity;
	Context context;

	public AccompanyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attribute indices are 0 title, 1 singer, 2 state button and 3 state button background;
		// any missing one fails inflation with IllegalArgumentException.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AccompanyItemView, 0, 0);
		songTitleId = a.getResourceId(0, 0);
        if (songTitleId == 0) {
            throw new IllegalArgumentException("The song_title attribute is "
                    + "required and must refer to a valid child.");
        }
		singerNameId = a.getResourceId(1, 0);
        if (singerNameId == 0) {
            throw new IllegalArgumentException("The singer_name attribute is "
                    + "required and must refer to a valid child.");
        }
        stateBgId = a.getResourceId(3, 0);
        if (stateBgId == 0) {
            throw new IllegalArgumentException("The state_button_bg attribute is "
                    + "required and must refer to a valid child.");
        }
		stateButtonId = a.getResourceId(2, 0);
        if (stateButtonId == 0) {
            throw new IllegalArgumentException("The state_button attribute is "
                    + "required and must refer to a valid child.");
        }
		a.recycle();
		loadResources();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void requestLayout() {
	    int measuredWidth = 0;
	    int measuredHeight = 0;
	    int widthSpec;
	    int heightSpec;
	    
	    // Before any children exist, the request goes up the hierarchy as usual.
	    if (this.getChildCount() == 0) {
	        super.requestLayout();
	    } else {
	        // re-measure and re-layout in place at the current size
	        measuredWidth = this.getWidth();
	        measuredHeight = this.getHeight();
	        
	        // With children, the row is re-measured with EXACTLY specs of its current size and
	        // laid out at its current bounds, and the request never reaches the parent; a 720 by
	        // 96 row stays 720 by 96 whatever its new text needs.
	        widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
	        heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
	        
	        // forceLayout marks this view so measure and layout run again even though the specs
	        // and bounds have not changed.
	        forceLayout();
            this.measure(widthSpec, heightSpec);
            layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());            
            this.invalidate();
	    }
	}

	private void loadResources() {
		Context context = getContext();
		singNowIcon = context.getResources().getDrawable(R.drawable.accompany_item_sing_now);
		downloadIcon = context.getResources().getDrawable(R.drawable.accompany_item_download);
		// Bounds are set here because setCompoundDrawables draws with each drawable's own bounds;
		// without them the icons would be drawn at zero size.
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
		super.onFinishInflate();
		
		singerName = (TextView) findViewById(singerNameId);
        if (singerName == null
                || !(singerName instanceof TextView)) {
            throw new IllegalArgumentException("the singer_name attr must refer to an existing TextView");
        }
        songTitle = (TextView) findViewById(songTitleId);
        if (songTitle == null
                || !(songTitle instanceof TextView)) {
            throw new IllegalArgumentException("the song_title attr must refer to an existing TextView");
        }
        stateBg = (LinearLayout) findViewById(stateBgId);
        if (stateBg == null
                || !(stateBg instanceof LinearLayout)) {
            throw new IllegalArgumentException("the state_button_bg attr must refer to an existing linearlayout");
        }
        stateButton = (TextView) findViewById(stateButtonId);
        if(stateButton == null 
        		|| !(stateButton instanceof TextView)) {
            throw new IllegalArgumentException("the state_button attr must refer to an existing Button");
        }
        // The lyric status view and the left container use fixed ids with no checks, so the layout
        // must contain them.
        lyricStatus = (TextView) findViewById(R.id.accompany_item_lyric_status);
        lyricStatus.setVisibility(View.GONE);
        
        LinearLayout left = (LinearLayout) findViewById(R.id.accompany_item_left);
        left.setOnClickListener(new AccompanyItemClickListener(this));
        
        // The divider is optional; it starts hidden, and setInnerDividerLineEnable does nothing
        // when it is absent.
        dividerLine = findViewById(R.id.accompany_item_inner_dividerline);
        if (null != dividerLine) {
        	dividerLine.setVisibility(GONE);
        }

	}
	
	public void bindItem(AccompanyTrack item, int index, String alternateText) {
		this.accompanyEntity = item;
		int bzId = item.getBzId();
		// The boxed bzId becomes the tag, so findViewWithTag with an equal Integer finds this row.
		setTag(bzId);
		this.index = index;
		this.alternateText = alternateText;
		singerName.setText(item.getSingerName());
		songTitle.setText(item.getCaption());
		lyricStatus.setVisibility(View.GONE);
		AccompanyDownloadManager dlMgr = AccompanyDownloadManager.getInstance();
		int taskStatus = dlMgr.getTaskStatus(bzId);
		// Both updates pass false, so binding does not trigger the in-place relayout.
		updateProgress(taskStatus, false);
		int progress = dlMgr.getProgress(bzId);
		updateInfo(progress, false);
	}
	
	public void setItem(com.pelmezo.ktvdarenlib.model.AccompanyTrack item) {
		// With index 0 and no alternate text, a downloaded track shows downloadedText.
		bindItem(item, 0, null);
	}
	
	public void setDownloadProgress(int progress) {
		updateProgress(progress, true);
	}
	
	public void updateProgress(int progress, boolean requestLayout) {
		this.progress = progress;
		// The high byte picks the look and the low byte is the percent; for example a high byte of
		// 256 and a low byte of 40 show downloadingText formatted with 40 and no icon.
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
		// Other flags leave the button as the previous call set it, which for a row bound again
		// may be the prior track's state.
		default: break;
		}
		
		// Binding passes false; setDownloadProgress passes true to refresh the row in place
		// through the overridden requestLayout.
		if(requestLayout)
		{
			requestLayout();
		}
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void updateInfo(int info, boolean requestLayout) {
		// Stores the packed value that getUpdateInfo returns; requestLayout optionally refreshes
		// the row.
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
	
	public int getUpdateInfo() {
		return updateInfo;
	}

	public AccompanyTrack getAccompanyEntity() {
		return accompanyEntity;
	}
	
	public void setInnerDividerLineEnable(boolean enable) {
		// Has no effect when the layout has no divider.
		if (null != dividerLine) {
			if (enable) {
				dividerLine.setVisibility(VISIBLE);
			} else {
				dividerLine.setVisibility(GONE);
			}
		}
	}
}
