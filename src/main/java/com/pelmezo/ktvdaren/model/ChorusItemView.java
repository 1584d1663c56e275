/*
 * Shows one chorus request as a list row: the user's head image, nickname, song name and an intro
 * line built from the chorus count and title. The child ids are not fixed. The two-argument
 * constructor reads them from the ChorusItemView styleable attributes and throws if any is
 * missing, and onFinishInflate then resolves them to views and throws if one is absent. bindItem
 * fills the row from a ChorusRequestEntity and keeps the entity. The nested
 * ChorusItemClickListener reads it back from the clicked view and hands it to whichever of three
 * activities hosts the list.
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
import com.pelmezo.ktvdaren.activities.ChorusInvitedActivity;
import com.pelmezo.ktvdaren.activities.ChorusRequestActivity;
import com.pelmezo.ktvdaren.activities.ChorusRequestHotActivity;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;

/**
 * 合唱列表项
 */
public class ChorusItemView extends LinearLayout{
	/**
	 * Resource ids of the children, read from layout attributes; 0 means unset, and the
	 * single-argument constructor leaves all five at 0.
	 */
	private int userImageId = 0;
	private int userNickNameId = 0;
	private int songNameId = 0;
	private int songIntroId = 0;
	private int singTogetherId = 0;
	private RoundCornerImageView userImage;
	private TextView userNickName;
	private TextView songName;
	private TextView songIntro;
	private TextView singTogether;
	
	private String logTag = "ChorusItemViewLOG";
	private ChorusRequestEntity chorusRequestEntity;
	/**
	 * Copied from the bound entity and also stored as the view's tag; bindItem with null keeps the
	 * previous value.
	 */
	private int chorusId;

	public ChorusItemView(Context context) {
		super(context);
	}

	public ChorusItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		// Indices 0 to 4 are read, in that order, into the head image, nickname, song name, intro
		// and sing-together ids.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChorusItemView, 0, 0);
		userImageId = a.getResourceId(0, 0);
		if (userImageId == 0) {
			throw new IllegalArgumentException(
					"The mUserImageId attribute is required and must refer "
							+ "to a valid child.");
		}
		
		userNickNameId = a.getResourceId(1, 0);
		if (userNickNameId == 0) {
			throw new IllegalArgumentException(
					"The mUserNickNameId attribute is required and must refer "
							+ "to a valid child.");
		}
		songNameId = a.getResourceId(2, 0);
		if (songNameId == 0) {
			throw new IllegalArgumentException(
					"The mSongNameId attribute is required and must refer "
							+ "to a valid child.");
		}
		songIntroId = a.getResourceId(3, 0);
		if (songIntroId == 0) {
			throw new IllegalArgumentException(
					"The mSongIntroId attribute is required and must refer "
							+ "to a valid child.");
		}
		singTogetherId = a.getResourceId(4, 0);
		if (singTogetherId == 0) {
			throw new IllegalArgumentException(
					"The mSingTogetherId attribute is required and must refer "
							+ "to a valid child.");
		}
		a.recycle();
	}
	public ImageView getmUserImage() {
		return userImage;
	}
	public TextView getSingTogether() {
		return singTogether;
	}

	public int getmChorusId() {
		return chorusId;
	}
	
	
	
	public ChorusRequestEntity getChorusRequestEntity() {
		return chorusRequestEntity;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The head image must be a RoundCornerImageView, because refreshHeadPic calls
		// loadUrlWithResource on it.
		userImage = (RoundCornerImageView) findViewById(userImageId);
		if (userImage == null || !(userImage instanceof ImageView)) {
			throw new IllegalArgumentException(
					"the mUserImage attr must refer to an existing ImageView");
		}

		userNickName = (TextView) findViewById(userNickNameId);

		if (userNickName == null || !(userNickName instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mUserNickName attr must refer to an existing TextView");
		}
		userNickName.setDrawingCacheEnabled(true);

		songName = (TextView) findViewById(songNameId);
		if (songName == null || !(songName instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mSongName attr must refer to an existing TextView");
		}
		songName.setDrawingCacheEnabled(true);
		songIntro = (TextView) findViewById(songIntroId);
		if (songIntro == null || !(songIntro instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mSongIntro attr must refer to an existing ImageView");
		}
		songIntro.setDrawingCacheEnabled(true);

		singTogether = (TextView) findViewById(singTogetherId);
		if (singTogether == null || !(singTogether instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mSingTogether attr must refer to an existing ImageView");
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void bindItem(ChorusRequestEntity item, int index, int playPos) {
		// A null item only drops the stored entity; texts, tag and chorusId keep the values of the
		// previous binding, and the click listener then ignores the row.
		if (item == null) {
			this.chorusRequestEntity = null;
		} else {
			this.chorusRequestEntity = item;
			chorusId = chorusRequestEntity.getChorusid();
			setTag(Integer.valueOf(chorusId));
			// A null nickname or song name shows an empty string rather than the text "null".
			userNickName.setText((chorusRequestEntity.getUsernick() == null?"":"" + chorusRequestEntity.getUsernick() ));
			
			songName.setText((chorusRequestEntity.getChorusmusicname() == null?"":"" + chorusRequestEntity.getChorusmusicname() ));
			String style = chorusRequestEntity.getChorustitle();
			// Example: count 12 and title "抒情" give "12人合唱过(抒情)"; a null or empty title gives just
			// "12人合唱过".
			style = ( (style==null||"".equals(style)) ? "" :   ("(" + chorusRequestEntity.getChorustitle() + ")"));
			String intro = ( chorusRequestEntity.getChoruscount() + "人合唱过" + style); 
			songIntro.setText(intro);
			refreshHeadPic();
		}

	}

	/**
	 * Needs a bound entity, since it reads the 100-size head picture path from
	 * chorusRequestEntity; the default head image resource is passed along with the path.
	 */
	public void refreshHeadPic() {
		userImage.loadUrlWithResource(chorusRequestEntity.getHeadpicpath100(), R.drawable.personalinfo_defaultheadimage_style2);
	}
	
	/**
	 * 合唱选项点击
	 */
	public static class ChorusItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * The hosting context; a click does anything only when this is a ChorusInvitedActivity,
		 * ChorusRequestActivity or ChorusRequestHotActivity.
		 */
		private Context ctx;
		public ChorusItemClickListener(Context context) {
			ctx = context;
		}
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    
		    // Clicks on views of another type, a null context, or any other kind of activity are
		    // ignored.
		    if (view == null || !(view instanceof ChorusItemView) || ctx==null || 
		    		!(ctx instanceof ChorusInvitedActivity || ctx instanceof ChorusRequestActivity || ctx instanceof ChorusRequestHotActivity)){
		        return;
		    }
		    ChorusRequestEntity item = ((ChorusItemView)view).getChorusRequestEntity();
		    
		    if (item != null){
		    	// Each host gets the entity through its own method: the invited list opens the
		    	// chorus work, the request list opens the detail, and the hot list opens the
		    	// zuopin.
		    	if (ctx instanceof ChorusInvitedActivity ) {
		    		((ChorusInvitedActivity) ctx).openChorusWork(item);
				}else if (ctx instanceof ChorusRequestActivity) {
					((ChorusRequestActivity) ctx).openChorusDetail(item);
				}else if (ctx instanceof ChorusRequestHotActivity) {
					((ChorusRequestHotActivity) ctx).openZuopin(item);
				}
		        	
		    }
	    }

	}
}
