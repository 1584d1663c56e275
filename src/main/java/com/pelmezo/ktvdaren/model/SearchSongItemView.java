/*
 * Row for a song search result. The constructor reads five required child ids, onFinishInflate
 * resolves them and builds an ImageViewTarget listener for the cover image with the default_cd
 * drawable, and bindSong fills the row from a ChannelInfo2. loadAlbumImage hands the cover URL and
 * that listener to the album view. Detaching the row from its window calls
 * CoverImageCache.reset().
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.network.ImageViewTarget;
import com.pelmezo.ktvdarenlib.model.ChannelInfo2;

/**
 * 搜索歌曲视图 
 */
public class SearchSongItemView extends LinearLayout {

	private AlbumImageView		userImage;								//用户头像
	private TextView 				userNickName;							//用户昵称
	private TextView 				musicName;								//歌名
	private TextView	 			listenCount;								//欣赏人数
	private TextView	 			flower;										//鲜花
	ChannelInfo2 	 		searchSongEntity;
	/**
	 * Created in onFinishInflate, so loadAlbumImage relies on inflation having finished first.
	 */
	private ImageLoader.ImageListener		imageListener;
	
	public  	String    		logTag = "SearchPersonItemViewLOG";
	
	/**
	 * Copied from the entity's getWeight() and also set as the view tag.
	 */
	int musicId;
	final float					strokeWidth = 1.5f / getResources().getDisplayMetrics().density;

	
	private int 			userImageId;					// userImage的ID
	private int 			userNickNameId;								// userNickName的ID
	private int 			musicNameId;												// musicName的ID
	private int 			listenCountId;										// listenCount的ID
	private int 			flowerId;										// flower的ID
	
	
	public ImageView	getmUserImage()
	{
		return userImage;
	}
	
	
	public int		getmMusicId()
	{
		return musicId;
	}
	
	public ChannelInfo2 getSearchSongEntity() {
		return searchSongEntity;
	}

	public void setSearchSongEntity(ChannelInfo2 searchSongEntity) {
		this.searchSongEntity = searchSongEntity;
	}

	public SearchSongItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Index mapping is 0 avatar, 1 music name, 2 nickname, 3 listen count and 4 flower; a
		// missing attribute reads as 0 and throws.
		TypedArray array 	= context.obtainStyledAttributes(attrs, R.styleable.SearchSongItemView, 0, 0);
		
		// 设置和验证userImageId
		userImageId					=	array.getResourceId(0, 0);
		if (userImageId == 0) {
			throw new IllegalArgumentException("The mUserImageId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证userNickNameId
		userNickNameId			=	array.getResourceId(2, 0);
		if (userNickNameId == 0) {
			throw new IllegalArgumentException("The mUserNickNameId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证musicNameId
		musicNameId 				= array.getResourceId(1, 0);
		if (musicNameId == 0) {
			throw new IllegalArgumentException("The mMusicNameId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证listenCountId
		listenCountId					= array.getResourceId(3, 0);
		if (listenCountId == 0) {
			throw new IllegalArgumentException("The mListenCountId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证flowerId
		flowerId					= array.getResourceId(4, 0);
		if (flowerId == 0) {
			throw new IllegalArgumentException("The mFlowerId attribute is required and must refer "+
					"to a valid child.");
		}
		array.recycle();
	}
	
	/**
	 * Reads no attributes, so all child ids stay 0.
	 */
	public SearchSongItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		userImage					=		(AlbumImageView)	findViewById(userImageId);
		if (userImage == null || !(userImage instanceof ImageView)) {
			throw new IllegalArgumentException("the mUserImage attr must refer to an existing ImageView");
		}
		
		userNickName				=		(TextView)		findViewById(userNickNameId);
		if (userNickName == null || !(userNickName instanceof TextView)) {
			throw new IllegalArgumentException("the mUserNickName attr must refer to an existing TextView");
		}
		userNickName.setDrawingCacheEnabled(true);
		
		musicName				=		(TextView)		findViewById(musicNameId);
		if (musicName == null || !(musicName instanceof TextView)) {
			throw new IllegalArgumentException("the mMusicName attr must refer to an existing TextView");
		}
		musicName.setDrawingCacheEnabled(true);
		
		listenCount					=		(TextView)		findViewById(listenCountId);
		if (listenCount == null || !(listenCount instanceof TextView)) {
			throw new IllegalArgumentException("the mListenCount attr must refer to an existing ImageView");
		}
		
		flower						=				(TextView)		findViewById(flowerId);
		if (flower == null || !(flower instanceof TextView)) {
			throw new IllegalArgumentException("the mOperation attr must refer to an existing ImageView");
		}
		// The listener targets userImage, so it is built only after userImage is resolved above.
		imageListener  = new ImageViewTarget(userImage, R.drawable.default_cd, new SearchSongImageProvider(this));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Runs before the superclass detach, for every row that leaves the window.
		CoverImageCache.reset();
		super.onDetachedFromWindow();
	}
	
	/**
	 * A null entity returns early, keeping the previous binding.
	 */
	public void bindSong(ChannelInfo2 entity, int function) {
		if (entity == null) {
			return;
		}
		searchSongEntity = entity;
		musicId = searchSongEntity.getWeight();
		setTag(musicId);
		loadAlbumImage();
		String title;
		// Example: an enabled entity with label " Song " and remote key " Singer " gives "Song &
		// Singer". If either value is null or empty, only the trimmed label (or "") is shown, the
		// same as for disabled entities.
		if (searchSongEntity.isEnabled()) {
			if (searchSongEntity.getRemoteKey() == null || "".equals(searchSongEntity.getRemoteKey()) || 
					searchSongEntity.getLabel() == null || "".equals(searchSongEntity.getLabel())) {
				title = searchSongEntity.getLabel() == null ? "" : searchSongEntity.getLabel().trim() + "";
			} else {
				title = searchSongEntity.getLabel().trim() + " & " + searchSongEntity.getRemoteKey().trim();
			}
		} else {
			title = searchSongEntity.getLabel() == null ? "" : searchSongEntity.getLabel().trim() + "";
		}	
		userNickName.setText(title);
		musicName.setText(searchSongEntity.getHint() == null ? "" : searchSongEntity.getHint() + "");
		// Appending "" turns the values into strings before setText; getMinAge fills the listen
		// count and getMaxAge the flower count.
		listenCount.setText(searchSongEntity.getMinAge() + "");
		flower.setText(searchSongEntity.getMaxAge() + "");
		setBackgroundColor(getResources().getColor(R.color.griyview_bg));
	}
	
	/**
	 * 加载头像
	 */
	public void loadAlbumImage() {
		ImageSource headerUrl = null;
		if (searchSongEntity == null) {
			headerUrl = null;
		} else {
			headerUrl = searchSongEntity.getThumbIcon();
		}
		// The ImageSource is passed on in its toString() form; a missing entity or thumbnail gives
		// a null url.
		String url = headerUrl == null ? null : headerUrl.toString();
		this.userImage.loadUrlWithTarget(url, this.imageListener);
	}
}
