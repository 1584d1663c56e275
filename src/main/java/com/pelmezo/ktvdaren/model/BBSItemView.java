/*
 * A list row that resolves four child views from ids given as XML attributes and shows an
 * AlbumItem's name, description and cover in them. The constructor reads and checks the ids,
 * onFinishInflate finds the views, and bind must come after that because it writes to them.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AlbumItem;

public class BBSItemView extends LinearLayout {
	private int position = 0;

	private int headImageId;
	private int titleId;
	private int contentId;
	private int messageBackgroundId;

	private AlbumItem sectionEntity;
	private RoundCornerImageView headImage ;
	private TextView titleView ;
	private TextView contentView;
	private LinearLayout messageBackground;

	public ImageView getmImgHead() {
		return headImage;
	}

	public AlbumItem getmBBSSectionEntity() {
		return sectionEntity;
	}

	public LinearLayout getmMsgViewBg(){
		return messageBackground;
	}

	public BBSItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BBSItemView, 0, 0);

		// Indices 0 to 3 follow the styleable order; 0 is the default passed to getResourceId, so
		// an absent attribute throws here.
		headImageId = a.getResourceId(0, 0);
		if (headImageId == 0) {
			throw new IllegalArgumentException(
					"The mImgHeadId attribute is required and must refer "
							+ "to a valid child.");
		}

		titleId = a.getResourceId(1, 0);
		if (titleId == 0) {
			throw new IllegalArgumentException(
					"The mTxtTitleId attribute is required and must refer "
							+ "to a valid child.");
		}

		contentId = a.getResourceId(2, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException(
					"The mTxtContentId attribute is required and must refer "
							+ "to a valid child.");
		}

		messageBackgroundId = a.getResourceId(3, 0);
		if (messageBackgroundId == 0) {
			throw new IllegalArgumentException(
					"The mMessgaeBgId attribute is required and must refer "
							+ "to a valid child.");
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/*
	 * Most View methods are not available during the constructor. Performing
	 * View initialization within this method is safe.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();


		// Each child is looked up by its id, and a lookup that finds nothing throws
		// IllegalArgumentException.
		titleView = (TextView) findViewById(titleId);
		if (titleView == null || !(titleView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the system_message_titlename attr must refer to an existing TextView");
		}
		titleView.setDrawingCacheEnabled(true);

		contentView = (TextView)findViewById(contentId);
		if (contentView == null || !(contentView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the system_message_content attr must refer to an existing Button");
		}
		contentView.setDrawingCacheEnabled(true);

		// It is kept as a RoundCornerImageView because loadHeadImage calls loadUrlWithResource on
		// it.
		headImage = (RoundCornerImageView)findViewById(headImageId);
		if (headImage == null || !(headImage instanceof ImageView)) {
			throw new IllegalArgumentException(
					"the system_message_image attr must refer to an existing Button");
		}

		// messageBackground is only found here and returned by getmMsgViewBg; this class does not
		// change it.
		messageBackground = (LinearLayout)findViewById(messageBackgroundId);
		if (messageBackground == null || !(messageBackground instanceof LinearLayout)) {
			throw new IllegalArgumentException(
					"the system_message_crossimage attr must refer to an existing Button");
		}
	}

	/**
	 * A null item clears the image and both texts but keeps the previous entity, tag and position,
	 * so getmBBSSectionEntity and loadHeadImage still see the old item.
	 */
	public void bind (AlbumItem data,int pos){
		if(data == null){

			headImage.setImageDrawable(null);
			titleView.setText("");
			contentView.setText("");
		} else {
			setTag(pos);
			sectionEntity = data;
			// A null description becomes an empty string, while the album name is passed on as it
			// is.
			String des = this.sectionEntity.getAlbumDesc();
			if(des == null){
				des = "";
			}

			titleView.setText(this.sectionEntity.getAlbumName());
			loadHeadImage();

			contentView.setText(des);

			this.position = pos;
		}
	}

	/**
	 * Passes the cover's full URL, or null when there is no entity or no cover, together with
	 * R.drawable.default_cd.
	 */
	public void loadHeadImage() {
		ImageSource is = sectionEntity == null ? null : sectionEntity.getCover();
		headImage.loadUrlWithResource(is != null ? is.getFullUrl() : null, R.drawable.default_cd);
	}
}
