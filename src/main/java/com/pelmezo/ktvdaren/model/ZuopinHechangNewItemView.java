/*
 * List row that shows one chorus request. The constructor reads five child ids from styled
 * attributes, onFinishInflate resolves them, and bindChorusRequest fills them from a
 * ChorusRequestEntity. The row whose chorus id matches the expected id shows the remaining
 * playback time and a play or pause image taken from AppCleanup, while other rows hide the time.
 * updatePlayTime and hidePlayTime change the time label later, and the requestLayout override lays
 * the row out again in place at its current size. A nested item click listener opens chorus
 * details from a row.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.ChorusNewTabActivity;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;

public class ZuopinHechangNewItemView extends LinearLayout {

	private com.pelmezo.ktvdaren.model.OverlapImageView songImage;
	private TextView songName;
	private TextView songPlayTime;
	private TextView songIntro;
	private TextView singTogether;
	private ImageView songOperate;
	private TextView chorusNum;
	private ViewBackgroundTarget imageLoader;
	private String logTag = "ZuopinHechangItemViewLOG";
	/**
	 * Display mode, 1 or 2; it keeps its earlier value when a bind passes any other number.
	 */
	private int mode = 1;
	ChorusRequestEntity chorusRequestEntity;
	/**
	 * Read once in the constructor, so a later login or logout does not reach rows already built;
	 * mode 2 compares it with the chorus starter's id, and 0 counts as no user.
	 */
	private int loginUserId;

	final float dpScale = 1.5F / getResources().getDisplayMetrics().density;

	private int songImageId;
	private int songNameId;
	private int songTimeId;
	private int songOperateId;
	private int songPlayTimeId;
	/**
	 * List position from the last bind; no styled attribute sets it.
	 */
	private int hechangItemId;
	

	public ZuopinHechangNewItemView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
				R.styleable.ZuopinHechangNewItemView, 0, 0);
		loginUserId = AccountManager.getInstance().getCurrentUid(getContext());
		// Attribute indexes 0 to 4 give the ids of the image, name, song time, operate and
		// play-time children; each is required, and an id of 0 throws IllegalArgumentException.
		songImageId = styledAttributes.getResourceId(0, 0);
		if (songImageId == 0) {
			throw new IllegalArgumentException(
					"The mSongImageId attribute is required and must refer to a valid child.");
		}
		songNameId = styledAttributes.getResourceId(1, 0);
		if (songNameId == 0) {
			throw new IllegalArgumentException(
					"The mSongNameId attribute is required and must refer to a valid child.");
		}

		songTimeId = styledAttributes.getResourceId(2, 0);
		if (songTimeId == 0) {
			throw new IllegalArgumentException(
					"The mSongTimeId attribute is required and must refer to a valid child.");
		}

		songOperateId = styledAttributes.getResourceId(3, 0);
		if (songOperateId == 0) {
			throw new IllegalArgumentException(
					"The mSongOperateId attribute is required and must refer to a valid child.");
		}
		songPlayTimeId = styledAttributes.getResourceId(4, 0);
		if (songPlayTimeId == 0) {
			throw new IllegalArgumentException(
					"The mSongPlayTimeId attribute is required and must refer to a valid child.");
		}

		
		styledAttributes.recycle();
	}
	
	public ChorusRequestEntity getChorusRequestEntity() {
		return chorusRequestEntity;
	}

	public void setChorusRequestEntity(ChorusRequestEntity chorusRequestEntity) {
		this.chorusRequestEntity = chorusRequestEntity;
	}
	
	public TextView getmSongPlayTime() {
		return songPlayTime;
	}


	public ImageView getmSongImage() {
		return songImage;
	}

	public TextView getmSongName() {
		return songName;
	}

	public TextView getmSongInro() {
		return songIntro;
	}
	
	public int getmHechangItemId(){
		return hechangItemId;
	}

	public ImageView getSongOperate() {
		return songOperate;
	}

	/**
	 * When children exist, the request is handled here and super.requestLayout is not called, so
	 * the parent is not asked to lay out again; before any child exists the normal request runs.
	 */
	@Override
	public void requestLayout() {
		// re-measure and lay out in place at the current size
		if (getChildCount() == 0) {
			super.requestLayout();
		} else {
			int width = getWidth();
			int height = getHeight();
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			// forceLayout marks this view so measure and layout run again even though the size has
			// not changed.
			forceLayout();
			measure(widthMeasureSpec, heightMeasureSpec);
			layout(getLeft(), getTop(), getRight(), getBottom());
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Every row that leaves the window calls CoverImageCache.reset before the normal detach.
		CoverImageCache.reset();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each lookup uses an id read in the constructor, so it needs the inflated children; a
		// missing child fails at once with IllegalArgumentException.
		songImage = (OverlapImageView) findViewById(songImageId);
		if (songImage == null || !(songImage instanceof OverlapImageView)) {
			throw new IllegalArgumentException(
					"the mSongImage attr must refer to an existing ImageView");
		}

		songName = (TextView) findViewById(songNameId);
		if (songName == null || !(songName instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mSongName attr must refer to an existing TextView");
		}
		songName.setDrawingCacheEnabled(true);
		// The id read as the song time attribute is bound to songIntro, which bindChorusRequest
		// fills with the chorus title.
		songIntro = (TextView) findViewById(songTimeId);
		if (songIntro == null || !(songIntro instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mSongIntro attr must refer to an existing TextView");
		}
		songIntro.setDrawingCacheEnabled(true);
		
		// chorusNum and singTogether use fixed ids and are not checked, unlike the children named
		// by attributes, so the layout must contain both.
		chorusNum = (TextView) findViewById(R.id.hechang_item_tvChorusNum);
		songOperate = (ImageView) findViewById(songOperateId);
		if (songOperate == null || !(songOperate instanceof ImageView)) {
			throw new IllegalArgumentException(
					"the mSongPlayTime attr must refer to an existing TextView");
		}
		songPlayTime = (TextView) findViewById(songPlayTimeId);
		if (songPlayTime == null || !(songPlayTime instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mSongPlayTime attr must refer to an existing TextView");
		}
		songPlayTime.setDrawingCacheEnabled(true);
		
		singTogether = (TextView)findViewById(R.id.hechang_item_singtogether);
		
		// Image target for songImage; loadSongImage passes it along with each picture URL.
		imageLoader = new ViewBackgroundTarget(songImage,
				new ZuopinHechangImageProvider(this));
	}

	/**
	 * Bind the chorusRequest data into this view
	 * 
	 * @param chorusRequest
	 *            the chorusRequest data for this view
	 */
	public void bindChorusRequest(ChorusRequestEntity chorusRequest, int expectChorusId,
			int posInList,int zuoPinMode) {
		// A null request clears the bound entity and returns, so the views keep showing the
		// previous data.
		if (chorusRequest == null) {
			chorusRequestEntity = null;
			return;
		}
		// Only 1 and 2 change the mode; any other value keeps the mode from an earlier bind, which
		// starts at 1.
		if(zuoPinMode == 1 || zuoPinMode == 2){
			mode = zuoPinMode;			
		}
		
		switch (mode) {
		case 1:
			singTogether.setVisibility(View.GONE);
			songOperate.setVisibility(View.VISIBLE);
			break;
		case 2:
			// The operate icon shows only on the logged-in user's own chorus; when loginUserId is
			// 0 or the starter differs, the join label shows instead.
			if ((loginUserId != 0)&& (chorusRequest.getStartuserid()==loginUserId)){
				singTogether.setVisibility(View.GONE);
				songOperate.setVisibility(View.VISIBLE);
			}else{
				singTogether.setVisibility(View.VISIBLE);
				songOperate.setVisibility(View.GONE);				
			}
			break;
		default:
			break;
		}
		
		// The entity is stored before loadSongImage, which reads the URL from it through
		// getHeadpicpath100.
		chorusRequestEntity = chorusRequest;
		loadSongImage(); 

		if (expectChorusId == chorusRequestEntity.getChorusid()) {
			
			songPlayTime.setVisibility(View.VISIBLE);
			// Remaining time is duration minus position in ms; for 125000 ms, minute is 2 and
			// second is 5, so the label reads -02:05'.
			int minute = (AppCleanup.getDuration() - AppCleanup.getPosition()) / (1000 * 60);
			int second = ((AppCleanup.getDuration() - AppCleanup.getPosition()) /1000) % 60;
			if (minute < 10) {
				if (second < 10) {
					songPlayTime.setText(String.format("-0%d:0%d'",
							minute, second));
				} else {
					songPlayTime.setText(String.format("-0%d:%d'", minute,
							second));
				}
			}
			// Both branches set a status drawable on songImage after loadSongImage has already
			// started the cover load.
			if(AppCleanup.isPaused()){
				songImage.setImageResource(R.drawable.dongtai_pause);
			}else{
				songImage.setImageResource(R.drawable.dongtai_play);
			}
			
		} else {

			songPlayTime.setText("");
			songPlayTime.setVisibility(View.GONE);
			songImage.setImageResource(R.drawable.dongtai_pause);
			
			
		}
		songName.setText(chorusRequest.getChorusmusicname());
		chorusNum.setText("(" + chorusRequest.getChoruscount() + "人合唱过)");
		songIntro.setText(chorusRequest.getChorustitle());

		// The list position is kept both in hechangItemId and in the view tag, where it is boxed
		// as an Integer.
		hechangItemId = posInList;
		setTag(posInList);
	}

	public void loadSongImage() {
		songImage.loadUrlWithTarget(chorusRequestEntity.getHeadpicpath100(),
				imageLoader);
	}

	/**
	 * Shows endTime minus beginTime, in ms, in the same form as bindChorusRequest; a begin of 0
	 * and an end of 65000 show -01:05', and the row is then laid out again in place.
	 */
	public void updatePlayTime(int beginTime,int endTime) {

		songPlayTime.setVisibility(View.VISIBLE);
		int minute = (endTime - beginTime) / (1000 * 60);
		int second = ((endTime - beginTime) /1000) % 60;
		if (minute < 10) {
			if (second < 10) {
				songPlayTime.setText(String.format("-0%d:0%d'",
						minute, second));
			} else {
				songPlayTime.setText(String.format("-0%d:%d'", minute,
						second));
			}
		}
		requestLayout();

	}
	
	/**
	 * Has the same effect as hidePlayTime.
	 */
	public void resetPlayTime() {
		hidePlayTime();
	}

	public void hidePlayTime() {
		songPlayTime.setText("");
		songPlayTime.setVisibility(View.GONE);
		requestLayout();
	}
	
	 /**
	  * Item click handler for a list of these rows. It acts only when the clicked view is a
	  * ZuopinHechangNewItemView with a bound entity and the context is a ChorusNewTabActivity,
	  * which then receives that entity through openChorusDetail.
	  */
	 public static class ChorusItemClickListener implements AdapterView.OnItemClickListener {
	        private Context mContext;
	        public ChorusItemClickListener(Context context) {
	                mContext = context;
	        }

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {
	                if(view != null && view instanceof ZuopinHechangNewItemView){
	                    if (this.mContext != null && this.mContext instanceof ChorusNewTabActivity) {
	                    	
	                        ChorusRequestEntity cre = ((ZuopinHechangNewItemView) view).getChorusRequestEntity();
	                        if(cre != null) {
	                            ((ChorusNewTabActivity)mContext).openChorusDetail(cre);
	                        }
	                    }
	                }
	        }
	 }

}
