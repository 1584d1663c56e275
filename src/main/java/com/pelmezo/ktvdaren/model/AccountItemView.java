/*
 * Shows one user profile as a head image and two labelled text lines. The constructor reads three
 * required child ids from the SearchAccountItemView styleable and throws if any is missing;
 * onFinishInflate resolves them and throws if a view is absent. setItem stores the profile, tags
 * the view with the user id and fills the views.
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
import com.pelmezo.ktvdarenlib.model.UserProfile2;

/*
 * Shows one account: head image, nickname and account number.
 */
public class AccountItemView extends LinearLayout {

	private String logTag = "AccountItemViewLOG";
	private int accountImageId;
	private int accountNameId;
	private int accountNumberId;
	private RoundCornerImageView accountImage;
	private TextView accountName;
	private TextView accountNumber;
	private UserProfile2 accountInfoEntity;
	private int accountId;

	public UserProfile2 getmAccountInfoEntity() {
		return accountInfoEntity;
	}

	public AccountItemView(Context context) {
		super(context);
	}

	public AccountItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SearchAccountItemView, 0, 0);
		// Attribute 0 is the image, 1 the name line and 2 the number line.
		accountImageId = a.getResourceId(
				0, 0);
		if (accountImageId == 0) {
			throw new IllegalArgumentException(
					"The mAccountImageId attribute is required and must refer "
							+ "to a valid child.");
		}

		accountNameId = a.getResourceId(
				1, 0);
		if (accountNameId == 0) {
			throw new IllegalArgumentException(
					"The mAccountNameId attribute is required and must refer "
							+ "to a valid child.");
		}

		accountNumberId = a.getResourceId(
				2, 0);
		if (accountNumberId == 0) {
			throw new IllegalArgumentException(
					"The mAccountNumberId attribute is required and must refer "
							+ "to a valid child.");
		}

		// Recycles all existing TypeArray objects that were cached by this
		// class.
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The cast runs before the check, so a child that is not a RoundCornerImageView throws
		// ClassCastException first.
		accountImage = (RoundCornerImageView) findViewById(accountImageId);
		if (accountImage == null || !(accountImage instanceof ImageView)) {
			throw new IllegalArgumentException(
					"the mAccountImage attr must refer" + " to an existing "
							+ "ImageView");
		}
		accountName = (TextView) findViewById(accountNameId);
		if (accountName == null || !(accountName instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mAccountName attr must refer" + " to an existing "
							+ "TextView");
		}
		accountNumber = (TextView) findViewById(accountNumberId);
		if (accountNumber == null || !(accountNumber instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mAccountNumber attr must refer" + " to an existing "
							+ "TextView");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setItem(UserProfile2 info) {
		// A null profile keeps the previous profile, tag and text.
		if (info == null) {
			return;
		}
		accountInfoEntity = info;
		accountId = accountInfoEntity.getUserId();
		// The user id is set as the tag so a listener holding only the view can tell which account
		// it shows.
		setTag(Integer.valueOf(accountId));
		loadHeadImage();
		// Each line gets a fixed Chinese label prefix before the profile value.
		accountName.setText("昵称：" + accountInfoEntity.getSignature());
		accountNumber.setText("账号：" + accountInfoEntity.getNickName());
	}

	public void loadHeadImage() {
		// This requires a prior setItem with a non-null profile, because accountInfoEntity is
		// dereferenced without a check. A null photo is handed to loadImageWithResource together
		// with the default head drawable.
		ImageSource headImage = accountInfoEntity.getPhoto();
		accountImage.loadImageWithResource(headImage,
				R.drawable.personalinfo_defaultheadimage_style2);
	}

}
