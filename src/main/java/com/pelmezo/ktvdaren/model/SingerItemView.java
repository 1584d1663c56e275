/*
 * A list row for a singer held as a ContactInfo, showing a name, a song count and an image. The
 * two-argument constructor reads the three child ids from required styleable attributes.
 * onFinishInflate then resolves those ids to views and throws if any is missing. setItem fills the
 * texts, starts the image load and tags the view with the singer's kind. The getters expose the
 * ids, the views and the bound data.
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
import com.pelmezo.ktvdarenlib.model.ContactInfo;

import java.net.URLEncoder;

public class SingerItemView extends LinearLayout {

	private String logTag = "SingerItemViewLOG";
	private ContactInfo singer = null;
	// 歌手名，默认为""
	private TextView singerNameView;
	private int singerNameResId;
	// 单曲数量
	private TextView songTitleView;
	private int songTitleResId;
	// 歌手图片
	private AlbumImageView singerImageView;
	private int stateButtonResId;
	// 歌手条目的Id，同时作为view的tag
	private int singerItemId;

	/**
	 * Instantiates a new singer item view.
	 * 
	 * @param context
	 *            the context
	 */
	public SingerItemView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new singer item view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public SingerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SingerItemView, 0, 0);
		// Index 0 is the name view, 1 the song-count view and 2 the image view. Each one must be
		// present or inflation throws.
		singerNameResId = array.getResourceId(0, 0);
		if (singerNameResId == 0) {
			throw new IllegalArgumentException(
					"The song_title attribute is required and must refer "
							+ "to a valid child.");
		}

		songTitleResId = array.getResourceId(1, 0);
		if (songTitleResId == 0) {
			throw new IllegalArgumentException(
					"The singer_name attribute is required and must refer "
							+ "to a valid child.");
		}

		stateButtonResId = array.getResourceId(2, 0);
		if (stateButtonResId == 0) {
			throw new IllegalArgumentException(
					"The state_button attribute is required and must refer "
							+ "to a valid child.");
		}
		// Recycles the TypedArray once the three ids have been copied into fields.
		array.recycle();
		prepare();
	}

	public int getmSingernameId() {
		return singerNameResId;
	}

	public int getmSongcountId() {
		return songTitleResId;
	}

	public int getmSingerimageId() {
		return stateButtonResId;
	}

	public TextView getmSingername() {
		return singerNameView;
	}

	public TextView getmSongcount() {
		return songTitleView;
	}

	public ImageView getmSingerimage() {
		return singerImageView;
	}

	public int getmSingeritemId() {
		return singerItemId;
	}

	public void setmSingeritemId(int singerItemId) {
		this.singerItemId = singerItemId;
	}

	/**
	 * Gets the singer name.
	 * 
	 * @return the singer name
	 */
	public String getSingnameStr() {
		// Never returns null: both a missing singer and a null name give an empty string.
		String singText = "";
		if (singer == null) {
			singText = "";
		} else {
			singText = singer.getName();
		}
		if (singText == null) {
			singText = "";
		}

		return singText;
	}

	/**
	 * Returns 0 when no singer has been bound.
	 */
	public int getSongcountInt() {
		int songCount = 0;
		if (singer == null) {
			songCount = 0;
		} else {
			songCount = singer.getCount();
		}

		return songCount;
	}

	/**
	 * Prepare.
	 * 
	 */
	private void prepare() {
		Context ctx = this.getContext();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		singerNameView = (TextView) this.findViewById(singerNameResId);
		// A failed lookup throws IllegalArgumentException. A view of the wrong type fails earlier,
		// with ClassCastException from the cast.
		if (singerNameView == null || singerNameView instanceof TextView == false) {
			throw new IllegalArgumentException(
					"the singer_name attr must refer to an existing TextView");
		}

		songTitleView = (TextView) this.findViewById(songTitleResId);
		if (songTitleView == null || songTitleView instanceof TextView == false) {
			throw new IllegalArgumentException(
					"the song_title attr must refer to an existing TextView");
		}

		// The view at the third id must be an AlbumImageView, because loadSingerImage calls its
		// loadUrlWithResource.
		singerImageView = (AlbumImageView) this.findViewById(stateButtonResId);
		if (singerImageView == null
				|| singerImageView instanceof ImageView == false) {
			throw new IllegalArgumentException(
					"the state_button attr must refer to an existing Button");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	public void setItem(ContactInfo singer) {
		// A null singer clears only the two texts. The previous singer, image, tag and item id are
		// kept.
		if (singer == null) {
			singerNameView.setText("");
			songTitleView.setText("");
		} else {
			// Must be assigned before loadSingerImage, which reads the address from this field. A
			// null address throws there.
			this.singer = singer;
			loadSingerImage();

			singerItemId = this.singer.getKind();
			// The tag is the boxed kind value, which is also stored in singerItemId.
			this.setTag(Integer.valueOf(singerItemId));
			singerNameView.setText("" + this.singer.getName());
			songTitleView.setText("单曲"+ this.singer.getCount() + "首");

		}
	}

	
	private void loadSingerImage(){
		// Splits the address at the last '/' and encodes only the final segment, so the path
		// separators survive. Example: "a/b/c d.jpg" becomes "a/b/" + "c+d.jpg". With no '/',
		// lastIndex is -1, so the whole address is encoded.
		int lastIndex = singer.getAddress().lastIndexOf("/");
		int last = singer.getAddress().length();
		String lastPart = singer.getAddress().substring(lastIndex+1, last);
			
		String firstPart = singer.getAddress().substring(0, lastIndex + 1);
			
		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+'.
		lastPart = URLEncoder.encode(lastPart);
		
		String encodeUri = firstPart + lastPart;
		
		// The grey album drawable is passed as the fallback resource for the load.
		singerImageView.loadUrlWithResource(
						encodeUri, R.drawable.album_picture_image_grey);
	}
	
}
