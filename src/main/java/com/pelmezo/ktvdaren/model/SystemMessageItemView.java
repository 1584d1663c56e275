/*
 * A list row for a system message, with title, time, content and image children that are each
 * located through a required child-id attribute. Ids are read in the constructor and resolved in
 * onFinishInflate, where the image view is paired with a ViewBackgroundTarget that is reused for
 * every image load. setItem fills the texts from a DatedItem and starts the image load.
 * MedalBadgeClickListener is an item click listener that opens DetailMedalActivity with the item's
 * level as badge id when the clicked row holds an entry with sort index 9 and flag 1.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.DetailMedalActivity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.DatedItem;
import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;

public class SystemMessageItemView extends LinearLayout {
	private TextView titleView;
	private TextView timeView;
	private TextView contentView;
	private BaseImageView imageView;
	/**
	 * Created once in onFinishInflate from the image view and a drawable resource, then passed
	 * with each URL to the image view.
	 */
	private com.android.volley.toolbox.ImageLoader.ImageListener imageLoader;

	private int titleId, timeId, contentId, imageId;
	/**
	 * The last non-null item given to setItem; a null item blanks the display but keeps this
	 * reference for loadImage and the click listener.
	 */
	private DatedItem entity;

	public SystemMessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// All four ids are mandatory, and a zero id fails construction with
		// IllegalArgumentException naming the attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SystemMessageItemView, 0, 0);
		titleId = a.getResourceId(R.styleable.SystemMessageItemView_system_message_titlename, 0);
		if (titleId == 0) {
			throw new IllegalArgumentException("The system_message_titlename attribute is required and must refer "
					+ "to a valid child.");
		}

		timeId = a.getResourceId(R.styleable.SystemMessageItemView_system_message_time, 0);
		if (timeId == 0) {
			throw new IllegalArgumentException("The system_message_time attribute is required and must refer "
					+ "to a valid child.");
		}

		contentId = a.getResourceId(R.styleable.SystemMessageItemView_system_message_content, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException("The system_message_content attribute is required and must refer "
					+ "to a valid child.");
		}
		imageId = a.getResourceId(R.styleable.SystemMessageItemView_system_message_image, 0);
		if (imageId == 0) {
			throw new IllegalArgumentException("The system_message_image attribute is required and must refer "
					+ "to a valid child.");
		}
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleView = (TextView) findViewById(titleId);
		if (titleView == null || !(titleView instanceof TextView)) {
			throw new IllegalArgumentException("the system_message_titlename attr must refer to an existing TextView");
		}

		titleView.setDrawingCacheEnabled(true);

		timeView = (TextView) findViewById(timeId);
		if (timeView == null || !(timeView instanceof TextView)) {
			throw new IllegalArgumentException("the system_message_time attr must refer to an existing TextView");
		}

		contentView = (TextView) findViewById(contentId);
		if (contentView == null || !(contentView instanceof TextView)) {
			throw new IllegalArgumentException("the system_message_content attr must refer to an existing Button");
		}

		contentView.setDrawingCacheEnabled(true);
		imageView = (BaseImageView) findViewById(imageId);
		if (imageView == null || !(imageView instanceof ImageView)) {
			throw new IllegalArgumentException("the system_message_image attr must refer to an existing Button");
		}
		imageLoader = new ViewBackgroundTarget(imageView, R.drawable.personalinfo_defaultheadimage_style2, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Null blanks every child. Otherwise the item's source goes to the title, its summary to the
	 * time field and its author to the content, then the icon load starts.
	 */
	public void setItem(DatedItem entity) {
		if (entity == null) {
			imageView.setImageDrawable(null);
			titleView.setText("");
			timeView.setText("");
			contentView.setText("");
		} else {
			this.entity = entity;

			titleView.setText(this.entity.getSource());
			timeView.setText(this.entity.getSummary());
			contentView.setText(this.entity.getAuthor());

			loadImage();
		}
	}

	/**
	 * Turns the item's icon into a URL string, or null when there is no item or icon, and hands it
	 * with the shared target to the image view.
	 */
	public void loadImage() {
		ImageSource source = entity == null ? null : entity.getIcon();
		String url = source == null ? null : source.toString();
		imageView.loadUrlWithTarget(url, imageLoader);
	}

	public DatedItem getSystemMessageEntity() {
		return entity;
	}

	/**
	 * Holds only the context used to start the activity.
	 */
	public static class MedalBadgeClickListener implements AdapterView.OnItemClickListener {
		private final Context context;

		public MedalBadgeClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 勋章的bagdeID数据存放在level整型字段中
			if (view != null && view instanceof SystemMessageItemView) {
				SystemMessageItemView itemView = (SystemMessageItemView) view;
				DatedItem entity = itemView.getSystemMessageEntity();
				
				// Items without sort index 9 and flag 1 do nothing on click.
				if(entity != null && entity.getSortIndex() == 9 && entity.getFlag() == 1) {								
					Bundle b = new Bundle();
					Intent intent = new Intent(context, DetailMedalActivity.class);
					// The level is stored under the extra key badgeid in a bundle that is copied
					// into the intent.
					b.putInt("badgeid", entity.getLevel());
					intent.putExtras(b);
					context.startActivity(intent);
				}
			}
		}
	}

}
