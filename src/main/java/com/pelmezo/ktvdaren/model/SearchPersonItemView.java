/*
 * List row for a person search result. The constructor reads five child view ids from the
 * SearchPersonItemView attributes, onFinishInflate resolves them to the avatar, nickname, account
 * text, arrow and action button, and bindEntity fills them from a ListingInfo. bindEntity decides
 * whether the arrow and button show and picks one of three button states (1 follow, 2 unfollow, 3
 * remove) through setOperationStatus. Calling setmOperationEnable(false) posts restoreRunnable on
 * the main-thread handler 5 seconds later; enabling again or rebinding cancels that post.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 搜索用户列表选项
 */
public class SearchPersonItemView extends LinearLayout {

	private RoundCornerImageView	userImage;								//用户头像
	private TextView 				userNickName;							//用户昵称
	private TextView 				accountNumber;							//账号信息
	private ImageView				direction;								//关注箭头
	private Button					operation;								//关注/取消关注按钮
	
	/**
	 * Pressed/default text colors for the gray button states, created on the first
	 * setOperationStatus call and reused after that.
	 */
	private ColorStateList			textColors;
	
	/**
	 * Set from the entity's getType() in bindEntity and also stored as the view tag.
	 */
	int userId;
	String 				logTag = "SearchPersonItemViewLOG";
	/**
	 * Set back to true by every successful bindEntity call.
	 */
	boolean operationEnabled = true;
	private ListingInfo searchPersonEntity;
	
	/**
	 * Bound to the main looper, so restoreRunnable runs on the UI thread no matter which thread
	 * posts it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Last status passed to setOperationStatus, or 0 when bindEntity hides the button.
	 */
	private int operationStatus = 0;
	/**
	 * Built once with this view as its argument; posting and removing the same instance is what
	 * lets removeCallbacks find the pending post.
	 */
	private Runnable restoreRunnable = new SearchPersonResetTask(this);
	
	/**
	 * Child id fields filled from styleable indices 0 to 4 in the constructor; each must be
	 * nonzero.
	 */
	private int 				userImageId;					// userImage的ID
	private int 				userNickNameId;					// userNickName的ID
	private int 				userIntroductionId;				// accountNumber的ID
	private int 				directionId;					// direction的ID
	private int 				operationId;					// operation的ID
	
	
	public ImageView	getmUserImage()
	{
		return userImage;
	}
	
	public Button		getmOperation()
	{
		return operation;
	}
	
	public int		getmUserId()
	{
		return userId;
	}
	
	public ListingInfo getSearchPersonEntity() {
		return searchPersonEntity;
	}

	public void setSearchPersonEntity(ListingInfo searchPersonEntity) {
		this.searchPersonEntity = searchPersonEntity;
	}
	
	public int getmOperationStatus() {
		return operationStatus;
	}

	public boolean isOperationEnabled() {
		return operationEnabled;
	}

	/**
	 * Removing before posting keeps at most one restore pending, so disabling twice within 5
	 * seconds restarts the 5000 ms delay from the second call. Enabling only cancels the pending
	 * post.
	 */
	public void setmOperationEnable(boolean operationEnable) {
		this.operationEnabled = operationEnable;
		if (!this.operationEnabled) {
			Logger2.debug(logTag, "启动自动复原    " + this.userId);
			handler.removeCallbacks(restoreRunnable);
			handler.postDelayed(restoreRunnable, 5000);
		} else {
			Logger2.debug(logTag, "手动复原    " + this.userId);
			handler.removeCallbacks(restoreRunnable);
		}
	}

	public SearchPersonItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Indices 0 to 4 of this styleable map in order to the avatar, nickname, account, arrow
		// and button ids. getResourceId returns the 0 default when an attribute is absent, and
		// each check below turns that into an IllegalArgumentException.
		TypedArray array 			= context.obtainStyledAttributes(attrs, R.styleable.SearchPersonItemView, 0, 0);
		
		// 设置和验证userImageId
		userImageId					=	array.getResourceId(0, 0);
		if (userImageId == 0) {
			throw new IllegalArgumentException("The mUserImageId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证userNickNameId
		userNickNameId						=	array.getResourceId(1, 0);
		if (userNickNameId == 0) {
			throw new IllegalArgumentException("The mUserNickNameId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证userIntroductionId
		userIntroductionId				= array.getResourceId(2, 0);
		if (userIntroductionId == 0) {
			throw new IllegalArgumentException("The mUserIntroductionId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证directionId
		directionId					= array.getResourceId(3, 0);
		if (directionId == 0) {
			throw new IllegalArgumentException("The mDirectionId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证operationId
		operationId					= array.getResourceId(4, 0);
		if (operationId == 0) {
			throw new IllegalArgumentException("The mOperationId attribute is required and must refer "+
					"to a valid child.");
		}
		array.recycle();
	}
	
	/**
	 * Reads no attributes, so all child ids stay 0.
	 */
	public SearchPersonItemView(Context context) {
		super(context);
	}
	
	/**
	 * Runs after the children are inflated, so the ids read in the constructor can be looked up
	 * here; a lookup that finds nothing throws IllegalArgumentException.
	 */
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		userImage					=		(RoundCornerImageView)	findViewById(userImageId);
		if (userImage == null || !(userImage instanceof ImageView)) {
			throw new IllegalArgumentException("the mUserImage attr must refer to an existing ImageView");
		}
		
		userNickName						=		(TextView)		findViewById(userNickNameId);
		if (userNickName == null || !(userNickName instanceof TextView)) {
			throw new IllegalArgumentException("the mUserNickName attr must refer to an existing TextView");
		}
		userNickName.setDrawingCacheEnabled(true);
		
		accountNumber				=		(TextView)		findViewById(userIntroductionId);
		if (accountNumber == null || !(accountNumber instanceof TextView)) {
			throw new IllegalArgumentException("the mAccountNumber attr must refer to an existing TextView");
		}
		accountNumber.setDrawingCacheEnabled(true);
		
		direction					=		(ImageView)		findViewById(directionId);
		if (direction == null || !(direction instanceof ImageView)) {
			throw new IllegalArgumentException("the mDirection attr must refer to an existing ImageView");
		}
		
		operation					=				(Button)		findViewById(operationId);
		if (operation == null || !(operation instanceof Button)) {
			throw new IllegalArgumentException("the mOperation attr must refer to an existing ImageView");
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}
	
	/**
	 * A null entity returns early and leaves the previous binding in place, including any pending
	 * restore.
	 */
	public void bindEntity(ListingInfo entity, int function, int lastType) {
		if (entity == null) {
			return;
		}
		searchPersonEntity = entity;
		// getType() serves as the user id; it is compared with lastType below to detect the
		// viewer's own row.
		userId = searchPersonEntity.getType();
		setTag(userId);
		loadUserImage();
		Logger2.debug(logTag, "Tag = " + userId);
		// A null subtitle or owner shows an empty string rather than the text "null".
		userNickName.setText(searchPersonEntity.getSubtitle() == null ? "" : searchPersonEntity.getSubtitle() + "");
		accountNumber.setText(searchPersonEntity.getOwner() == null ? "" : searchPersonEntity.getOwner() + "");
			
		// Rank 4 hides both the arrow and the button whatever lastType is, and no button state is
		// applied.
		if (searchPersonEntity.getRank() == 4) {
			direction.setVisibility(View.GONE);
			operation.setVisibility(View.GONE);
			operationStatus = 0;
		} else if (lastType != 0){  //需要显示关注/取消关注的
			if (searchPersonEntity.getType() != lastType) { //不要显示自己
				if (searchPersonEntity.getTag() == 1) { //黑名单,仅显示移除
					direction.setVisibility(View.GONE);
					operation.setVisibility(View.VISIBLE);
					setOperationStatus(3);
				} else if(searchPersonEntity.getSequence() ==1 && searchPersonEntity.getScore() == 1) {	//互关，显示取消关注+双向箭头
					direction.setVisibility(View.VISIBLE);
					direction.setImageResource(R.drawable.attentionfans_arrows_both);
					operation.setVisibility(View.VISIBLE);
					setOperationStatus(2);
				} else if(searchPersonEntity.getSequence() == 1 && searchPersonEntity.getScore() == 0) {	//仅单方关注，显示取消关注+单向箭头
					direction.setVisibility(View.VISIBLE);
					direction.setImageResource(R.drawable.attentionfans_arrows_rl);
					operation.setVisibility(View.VISIBLE);
					setOperationStatus(2);
				} else if(searchPersonEntity.getSequence() == 0 && searchPersonEntity.getScore() == 1) {	//未关注,显示加关注+反向箭头
					direction.setVisibility(View.VISIBLE);
					direction.setImageResource(R.drawable.attentionfans_arrows_lr);
					operation.setVisibility(View.VISIBLE);
					setOperationStatus(1);
				} else if(searchPersonEntity.getSequence() == 0 && searchPersonEntity.getScore() == 0) {	//未关注,显示加关注
					direction.setVisibility(View.GONE);
					operation.setVisibility(View.VISIBLE);
					setOperationStatus(1);
				} else {
					direction.setVisibility(View.GONE);
					operation.setVisibility(View.GONE);
					operationStatus = 0;
				}
			} else {
				direction.setVisibility(View.GONE);
				operation.setVisibility(View.GONE);
				operationStatus = 0;
			}
		}else {//不显示关注/取消关注
			direction.setVisibility(View.GONE);
			operation.setVisibility(View.GONE);
			operationStatus = 0;
		}
		// Cancels a restore scheduled for whatever entity this recycled row showed before, then
		// enables the action directly.
		if (handler != null) {
			handler.removeCallbacks(this.restoreRunnable);
		}
		this.operationEnabled = true;  //初始化设置可点击状态
		setBackgroundColor(getResources().getColor(R.color.griyview_bg));
	}
	
	
	/**
	 *  设置操作按钮的状态
	 * @param status ：1-加关注；2-取消关注；3-移除
	 */
	public void setOperationStatus(int status) {
		// ColorStateList checks states in order, so the pressed entry must come before the empty
		// default entry, which matches every state. Pressed text is white; otherwise it is
		// 0xff989898 gray.
		if (textColors == null) {
			int[][] states = new int[][] {
					new int[] { android.R.attr.state_pressed}, // pressed
					new int[] { } // default
			};
			// 字体选择器
			textColors = new ColorStateList(
					states,
					new int[] {
							Color.WHITE,
							0xff989898});
		}
		// A status other than 1, 2 or 3 leaves the button's look unchanged but is still stored in
		// operationStatus.
		switch(status) {
		case 1:
			operation.setBackgroundResource(R.drawable.corner_pink_selector);
			operation.setTextColor(Color.WHITE);
			operation.setText("加关注");
			break;
		case 2:
			operation.setBackgroundResource(R.drawable.corner_gray_selector);
			operation.setTextColor(textColors);
			operation.setText("取消关注");
			break;
		case 3:
			operation.setBackgroundResource(R.drawable.corner_gray_selector);
			operation.setTextColor(textColors);
			operation.setText("移除");
			break;
		}
		operationStatus = status;
	}

	/**
	 * 加载头像
	 */
	public void loadUserImage() {
		// With no bound entity, null is passed to loadImage.
		ImageSource headerUrl = null;
		if (searchPersonEntity == null) {
			headerUrl = null;
		} else {
			headerUrl = searchPersonEntity.getLogo();
		}
		userImage.loadImage(headerUrl);
	}
	
}
