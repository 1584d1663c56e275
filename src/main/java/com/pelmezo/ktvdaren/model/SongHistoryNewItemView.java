/*
 * A list row that shows one song entry's user avatar, nickname, listen count and flower count. The
 * constructor reads the required child ids from XML attributes and onFinishInflate resolves them
 * into views, so bind only works after inflation. bind fills the children from an entity. A
 * delayed task on the main-thread Handler is scheduled 5 seconds after the operation is disabled,
 * and cancelled when it is re-enabled or the row is rebound with an entity.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.SongNewTopInfoEntity;

public class SongHistoryNewItemView extends LinearLayout{
	private String logTag = "SongHistoryNewItemViewLOG";
	private SongNewTopInfoEntity infoEntity;
	private RoundCornerImageView userImage;
	private TextView nickNameView;
	private TextView listenerCountView;
	private TextView flowerCountView;
	private int userImageId;
	private int nickNameId;
	private int listenerCountId;
	private int flowerCountId;
	private ImageView operationView;
	private int position = 0;
	/**
	 * Package-visible flag, reset to true by every bind with a non-null entity.
	 */
	boolean operationEnabled = true;
	/**
	 * Tied to the main looper, so the delayed task runs on the UI thread whichever thread
	 * schedules it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single task instance, so removeCallbacks cancels exactly what postDelayed queued.
	 */
	private Runnable hideRunnable = new SongHistoryMarkRunnable(this);
	/**
	 * Reads no attributes, so every child id stays 0.
	 */
	public SongHistoryNewItemView(Context context) {
		super(context);
	}

	public SongHistoryNewItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each of the four child ids is required; a zero id fails construction with
		// IllegalArgumentException.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SongHistoryNewItemView, 0, 0);
		
		userImageId = a.getResourceId(R.styleable.SongHistoryNewItemView_mUserImage, 0);
		if (userImageId == 0) {
			throw new IllegalArgumentException("The mUserImageId attribute is required and must refer "
					+ "to a valid child.");
		}

		nickNameId = a.getResourceId(R.styleable.SongHistoryNewItemView_mUserNickName, 0);
		if (nickNameId == 0) {
			throw new IllegalArgumentException("The mUserNickNameId attribute is required and must refer "
					+ "to a valid child.");
		}

		listenerCountId = a.getResourceId(R.styleable.SongHistoryNewItemView_mListenCount, 0);
		if (listenerCountId == 0) {
			throw new IllegalArgumentException("The mUserIntroductionId attribute is required and must refer "
					+ "to a valid child.");
		}
		
		flowerCountId = a.getResourceId(R.styleable.SongHistoryNewItemView_mFlowerCount, 0);
		if (flowerCountId == 0) {
			throw new IllegalArgumentException("The mUserIntroductionId attribute is required and must refer "
					+ "to a valid child.");
		}
		a.recycle();
	}

	public ImageView getmUserImage() {
		return this.userImage;
	}

	public ImageView getmOperation() {
		return this.operationView;
	}

	public SongNewTopInfoEntity getSongHistoryNewInfoEntity() {
		return infoEntity;
	}

	public void setSongHistoryNewInfoEntity(SongNewTopInfoEntity entity) {
		this.infoEntity = entity;
	}

	/**
	 * Disabling removes any pending run before posting a new 5-second one, so at most one is
	 * queued; enabling only cancels it.
	 */
	public void setmOperationEnable(boolean enable) {
		operationEnabled = enable;
		if(!operationEnabled){
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, 5000);
		}else{
			handler.removeCallbacks(hideRunnable);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		userImage = (RoundCornerImageView) findViewById(userImageId);
		if (userImage == null || !(userImage instanceof ImageView)) {
			throw new IllegalArgumentException("the mUserImage attr must refer to an existing ImageView");
		}

		nickNameView = (TextView) findViewById(nickNameId);
		if (nickNameView == null || !(nickNameView instanceof TextView)) {
			throw new IllegalArgumentException("the mUserNickName attr must refer to an existing TextView");
		}

		nickNameView.setDrawingCacheEnabled(true);
		
		flowerCountView = (TextView) findViewById(flowerCountId);
		if (flowerCountView == null || !(flowerCountView instanceof TextView)) {
			throw new IllegalArgumentException("the mFlowerCount attr must refer to an existing TextView");
		}

		flowerCountView.setDrawingCacheEnabled(true);
		
		listenerCountView = (TextView) findViewById(listenerCountId);
		if (listenerCountView == null || !(listenerCountView instanceof TextView)) {
			throw new IllegalArgumentException("the mListenerCount attr must refer to an existing TextView");
		}

		listenerCountView.setDrawingCacheEnabled(true);

		// The play button is looked up by a fixed id rather than an attribute and is not checked,
		// so getmOperation returns null when that child is absent.
		operationView = (ImageView) findViewById(R.id.history_new_play);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * A null entity only clears the stored entity and leaves the children showing the previous
	 * row. Otherwise the texts are filled, the avatar load starts, any pending delayed task is
	 * cancelled and the operation is enabled again.
	 */
	public void bind(SongNewTopInfoEntity entity, int id, int position) {
		if (entity == null) {
			this.infoEntity = null;
			return;
		}
		this.infoEntity = entity;
		this.position = position;
		
		// 加载用户头像
		loadUserHeadImage();
		
		// 设置用户昵称
		nickNameView.setText(this.infoEntity.getUserNick()+"");

		// 设置收听次数
		listenerCountView.setText(this.infoEntity.getListenCount()+"");

		// 设置鲜花数量
		flowerCountView.setText(this.infoEntity.getFlowerCount()+"");
		
		// Cancels a task scheduled by an earlier setmOperationEnable(false), since the row now
		// shows another entry and is re-enabled.
		if (handler != null) {
			handler.removeCallbacks(hideRunnable);
		}
		this.operationEnabled = true;
	}
	/**
	 * Passes null to the image view when no entity is bound.
	 */
	public void loadUserHeadImage(){
		ImageSource source = infoEntity == null ? null : infoEntity.getUserHeadPath();
		userImage.loadImage(source);
	}

}
