/*
 * A list row for a user entry: it reads five child ids from XML attributes, finds those views
 * after inflation, and then binds a UserDetail to them. The constructor and onFinishInflate must
 * both have run before bindData, because bindData writes into the views found there. bindData uses
 * mode, source and several numeric fields of the entry to choose a direction icon, the button's
 * visibility and an operation status. setOperationStatus turns that status into the button's
 * background, text colour and label. setmOperationEnable schedules restoreRunnable 5000 ms after a
 * disable on a main-looper Handler, and bindData cancels any pending run so a reused row starts
 * enabled.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.Logger2;

/*
 * 我关注的人和关注我的人列表自定义item
 */
public class AttentionFansItemView extends LinearLayout {
	

	/**
	 * Resource ids of the five children, read from the styleable in the constructor; 0 is the
	 * default passed to getResourceId, so an absent attribute is detected and throws there.
	 */
	private int userImageId;
	private int userNickNameId;
	private int accountNumberId;
	private int directionId;
	private int operationButtonId;
	
	/**
	 * Child views looked up in onFinishInflate and null before it, so bindData, setOperationStatus
	 * and refreshUserImage need inflation to be finished first.
	 */
	private RoundCornerImageView userImage;      //用户头像
	private TextView userNickName;               //用户昵称
	private TextView accountNumber;               //用户账号
	private ImageView directionImage;            //关注方向图标
	private Button operationButton;              //操作按钮
	
	private UserDetail attentionFansInfo;        //关注我的人和我关注的人所需信息实体
	/**
	 * Taken from getKind() in bindData, also stored as the view tag, and printed in the log lines
	 * of setmOperationEnable.
	 */
	int attentionFansItemId;                     //像关注我的人和我关注的人item赋以唯一标识
	
	String logTag = "AttentionFansItemViewLOG";
	
	/**
	 * bindData changes icon and button only for mode 1 with source 0 or 1, or for mode 2; any
	 * other combination leaves them as the previous bind set them.
	 */
	private int mode = 1;
	private int source = 0;
	
	/**
	 * Built lazily on the first setOperationStatus call, white while pressed and grey otherwise,
	 * and used for statuses 2 and 3.
	 */
	private ColorStateList operationTextColor;
	
	boolean operationEnabled = true;             //操作是否可用
	/**
	 * Bound to the main looper, so the restore task runs on the UI thread whichever thread calls
	 * setmOperationEnable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private int operationStatus = 0;             //操作按钮操作类型   1为加关注，2为取消关注，3为移除列表,0为空操作
	
	/**
	 * One shared instance, so each removeCallbacks call cancels exactly the runnable posted
	 * earlier.
	 */
	private Runnable restoreRunnable = new AttentionFansResetTask(this);
	
	public AttentionFansItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Indices 0 to 4 follow the styleable's attribute order, and every one of them is a
		// required child id.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AttentionFansItemView, 0, 0);
		
		userImageId = a.getResourceId(0, 0);
		if (userImageId == 0) {
			   throw new IllegalArgumentException("The mUserImageId attribute is required and must refer "
					  + "to a valid child.");
		}
		
		userNickNameId = a.getResourceId(1, 0);
		if (userNickNameId == 0) {
			   throw new IllegalArgumentException("The mUserNickNameId attribute is required and must refer "
					   + "to a valid child.");
		}
		
		accountNumberId = a.getResourceId(2, 0);
		if (accountNumberId == 0) {
			   throw new IllegalArgumentException("The mUserIntroductionId attribute is required and must refer "
					   + "to a valid child.");
		}
		
		directionId = a.getResourceId(3, 0);
		if (directionId == 0) {
			   throw new IllegalArgumentException("The mDirectionId attribute is required and must refer "
					   + "to a valid child.");
		}
		
		operationButtonId = a.getResourceId(4, 0);
		if (operationButtonId == 0) {
			   throw new IllegalArgumentException("The mOperationId attribute is required and must refer "
					   + "to a valid child.");
		}
		
		a.recycle();
		
	}
	
	public AttentionFansItemView(Context context) {
		super(context);
	}
	
	public ImageView getmUserImage() {
		return userImage;
	}

	public Button getmOperation() {
		return operationButton;
	}

	public int getmAttentionFansItemId() {
		return attentionFansItemId;
	}

	public UserDetail getAttentionFansInfoEntity() {
		return attentionFansInfo;
	}

	public void setAttentionFansInfoEntity(UserDetail attentionFansInfoEntity) {
		this.attentionFansInfo = attentionFansInfoEntity;
	}
	
	public int getmOperationStatus() {
		return operationStatus;
	}

	public boolean isOperationEnabled() {
		return operationEnabled;
	}
	
	/**
	 * A disable removes any pending restore before posting a new one 5000 ms ahead, so repeated
	 * disables push the deadline back rather than queue several runs; an enable only cancels the
	 * pending one.
	 */
	public void setmOperationEnable(boolean operationEnabled) {
		this.operationEnabled = operationEnabled;
		if (!this.operationEnabled) {
			Logger2.log(logTag, "启动自动复原    " + attentionFansItemId);
			handler.removeCallbacks(restoreRunnable);
			handler.postDelayed(restoreRunnable, 5000);
		}
		else {
			Logger2.log(logTag, "手动复原    " + attentionFansItemId);
			handler.removeCallbacks(restoreRunnable);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Each child is looked up by its id, and a lookup that finds nothing throws
		// IllegalArgumentException.
		userImage = (RoundCornerImageView) findViewById(userImageId);
		if (userImage == null || !(userImage instanceof ImageView)) {
			throw new IllegalArgumentException("the mUserImage attr must refer to an existing RoundCornerImageView");
		}
		
		userNickName = (TextView) findViewById(userNickNameId);
		if (userNickName == null || !(userNickName instanceof TextView)) {
			throw new IllegalArgumentException("the mUserNickName attr must refer to an existing TextView");
		}
		userNickName.setDrawingCacheEnabled(true);
		
		accountNumber = (TextView) findViewById(accountNumberId);
		if (accountNumber == null || !(accountNumber instanceof TextView)) {
			throw new IllegalArgumentException("the mAccountNumber attr must refer to an existing TextView");
		}
		accountNumber.setDrawingCacheEnabled(true);
		
		directionImage = (ImageView) findViewById(directionId);
		if (directionImage == null || !(directionImage instanceof ImageView)) {
			throw new IllegalArgumentException("the mDirection attr must refer to an existing ImageView");
		}
		
		operationButton = (Button) findViewById(operationButtonId);
		if (operationButton == null || !(operationButton instanceof Button)) {
			throw new IllegalArgumentException("the mOperation attr must refer to an existing ImageView");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * A null entry only clears the stored entity; the views, tag, mode, source, operation status
	 * and any pending restore keep their previous values.
	 */
	public void bindData(UserDetail data, int position, int mode, int source) {
		if (data == null) {
			this.attentionFansInfo = null;
		} else {
			this.attentionFansInfo = data;
			this.mode = mode;
			this.source = source;
			// getKind() becomes both the item id and the view tag.
			this.attentionFansItemId = this.attentionFansInfo.getKind();
			setTag(attentionFansItemId);


			refreshUserImage();
			// Concatenating with "" turns a null nickname or signature into the text null.
			this.userNickName.setText(this.attentionFansInfo.getNickName() + "");
			this.accountNumber.setText(this.attentionFansInfo.getSignature()+ "");

			// Mode 1, source 0: flowers 4, or songs other than 0, hides both controls. With age 1
			// there is no icon and status 3. With age 0, scoreTotal and visits decide: 1/1 gives
			// the both-arrows icon and status 2, 1/0 the lr icon and status 1, other/1 the rl icon
			// and status 2, other/0 no icon and status 1. Example: songs 0, age 0, scoreTotal 3,
			// visits 1 shows the rl icon and the 取消关注 button.
			if (this.mode == 1) {
				if (this.source == 0) {
					if (this.attentionFansInfo.getFlowers() == 4) {
						directionImage.setVisibility(View.GONE);
						operationButton.setVisibility(View.GONE);
						operationStatus = 0;
					} else {

						if (this.attentionFansInfo.getSongs() == 0) {
							if (this.attentionFansInfo.getAge() == 0) {
								if (this.attentionFansInfo.getScoreTotal() == 1) {
									if (this.attentionFansInfo.getVisits() == 1) {
										directionImage.setVisibility(View.VISIBLE);
										directionImage.setImageResource(R.drawable.attentionfans_arrows_both);
										operationButton.setVisibility(View.VISIBLE);
										setOperationStatus(2);

									} else if (this.attentionFansInfo.getVisits() == 0) {
										directionImage.setVisibility(View.VISIBLE);
										directionImage.setImageResource(R.drawable.attentionfans_arrows_lr);
										operationButton.setVisibility(View.VISIBLE);
										setOperationStatus(1);
									}
								} else {
									if (this.attentionFansInfo.getVisits() == 1) {
										directionImage.setVisibility(View.VISIBLE);
										directionImage.setImageResource(R.drawable.attentionfans_arrows_rl);
										operationButton.setVisibility(View.VISIBLE);
										setOperationStatus(2);
									} else if (this.attentionFansInfo.getVisits() == 0) {
										directionImage.setVisibility(View.GONE);
										operationButton.setVisibility(View.VISIBLE);
										setOperationStatus(1);
									}

								}
							} else if (this.attentionFansInfo.getAge() == 1) {
								directionImage.setVisibility(View.GONE);
								operationButton.setVisibility(View.VISIBLE);
								setOperationStatus(3);
							}
						} else {
							directionImage.setVisibility(View.GONE);
							operationButton.setVisibility(View.GONE);
							operationStatus = 0;
						}

					}
					
				}
				else if (this.source == 1) {
					// Source 1 follows source 0, except that with scoreTotal 1 any visits value
					// other than 1 gives the lr icon and status 1, and an age other than 0 or 1
					// hides both controls.
					if (this.attentionFansInfo.getFlowers() == 4) {
						directionImage.setVisibility(View.GONE);
						operationButton.setVisibility(View.GONE);
						operationStatus = 0;
					} else {

						if (this.attentionFansInfo.getSongs() == 0) {
							if (this.attentionFansInfo.getAge() == 0) {
								// Unlike source 0, scoreTotal other than 1 hides both controls.
								if (this.attentionFansInfo.getScoreTotal() == 1) {
									if (this.attentionFansInfo.getVisits() == 1) {
										directionImage.setVisibility(View.VISIBLE);
										directionImage.setImageResource(R.drawable.attentionfans_arrows_both);
										operationButton.setVisibility(View.VISIBLE);
										setOperationStatus(2);

									} else {
										directionImage.setVisibility(View.VISIBLE);
										directionImage.setImageResource(R.drawable.attentionfans_arrows_lr);
										operationButton.setVisibility(View.VISIBLE);
										setOperationStatus(1);
									}
								} else {
									directionImage.setVisibility(View.GONE);
									operationButton.setVisibility(View.GONE);
									operationStatus = 0;
								}
							} else if (this.attentionFansInfo.getAge() == 1) {
								directionImage.setVisibility(View.GONE);
								operationButton.setVisibility(View.VISIBLE);
								setOperationStatus(3);
							} else {
								directionImage.setVisibility(View.GONE);
								operationButton.setVisibility(View.GONE);
								operationStatus = 0;
							}
						} else {
							directionImage.setVisibility(View.GONE);
							operationButton.setVisibility(View.GONE);
							operationStatus = 0;
						}

					}
				}
			}
			else if (this.mode == 2) {
				// Mode 2 ignores age and reads visits/scoreTotal as a pair: 1/1 both arrows and
				// status 2, 1/0 rl and status 2, 0/1 lr and status 1, 0/0 no icon and status 1,
				// and any other pair hides both. Example: visits 0, scoreTotal 1 shows the lr icon
				// with 加关注.
				if (this.attentionFansInfo.getFlowers() == 4) {
					directionImage.setVisibility(View.GONE);
					operationButton.setVisibility(View.GONE);
					operationStatus = 0;
				} else {
					if (this.attentionFansInfo.getSongs() == 0) {
						if (this.attentionFansInfo.getVisits() == 1
								&& this.attentionFansInfo.getScoreTotal() == 1) {
							directionImage.setVisibility(View.VISIBLE);
							directionImage.setImageResource(R.drawable.attentionfans_arrows_both);
							operationButton.setVisibility(View.VISIBLE);
							setOperationStatus(2);
						} else if (this.attentionFansInfo.getVisits() == 1
								&& this.attentionFansInfo.getScoreTotal() == 0) {
							directionImage.setVisibility(View.VISIBLE);
							directionImage.setImageResource(R.drawable.attentionfans_arrows_rl);
							operationButton.setVisibility(View.VISIBLE);
							setOperationStatus(2);
						} else if (this.attentionFansInfo.getVisits() == 0
								&& this.attentionFansInfo.getScoreTotal() == 1) {
							directionImage.setVisibility(View.VISIBLE);
							directionImage.setImageResource(R.drawable.attentionfans_arrows_lr);
							operationButton.setVisibility(View.VISIBLE);
							setOperationStatus(1);
						} else if (this.attentionFansInfo.getVisits() == 0
								&& this.attentionFansInfo.getScoreTotal() == 0) {
							directionImage.setVisibility(View.GONE);
							operationButton.setVisibility(View.VISIBLE);
							setOperationStatus(1);
						} else {
							directionImage.setVisibility(View.GONE);
							operationButton.setVisibility(View.GONE);
							operationStatus = 0;

						}
					} else {
						directionImage.setVisibility(View.GONE);
						operationButton.setVisibility(View.GONE);
						operationStatus = 0;
					}
				}
			}



			// Cancelling a restore left over from an earlier bind of this reused view and marking
			// it enabled keeps a disabled state from carrying over to the new entry.
			if (handler != null) {
				handler.removeCallbacks(restoreRunnable);
			}
			operationEnabled = true;
		}
	}
	/**
	 * operationStatus is set to o even when o has no case below; the button's look then stays as
	 * it was.
	 */
	public void setOperationStatus(int o) {
        if (operationTextColor == null) {
                // Set a default
                operationTextColor = new ColorStateList(
                   new int[][]{
                    new int[]{ android.R.attr.state_pressed}, 
                    new int[]{ }
                   },
                   new int[] { 0xffffffff, 0xff989898 }
                );
        }
        // Status 1 uses a fixed white text on the pink background, while 2 and 3 use the grey
        // pressed-aware colour list on the grey background.
        switch (o) {
                case 1:// 加关注
                        operationButton.setBackgroundResource(R.drawable.corner_pink_selector);
                        operationButton.setTextColor(0xffffffff);
                        operationButton.setText("加关注");
                        break;
                case 2:// 取消关注
                        operationButton.setBackgroundResource(R.drawable.corner_gray_selector);
                        operationButton.setTextColor(operationTextColor);
                        operationButton.setText("取消关注");
                        break;
                case 3:// 移除 
                        operationButton.setBackgroundResource(R.drawable.corner_gray_selector);
                        operationButton.setTextColor(operationTextColor);
                        operationButton.setText("移除");
                        break;   
        }
        this.operationStatus = o;
	}
	
	/**
	 * When no entity is bound, null is passed to loadImage, and RoundCornerImageView decides what
	 * is shown then.
	 */
	public void refreshUserImage() {
		ImageSource is = attentionFansInfo == null ? null : attentionFansInfo.getPhoto();
		userImage.loadImage(is);
	}
}
