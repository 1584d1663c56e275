/*
 * A LinearLayout for an edit-profile section that binds seventeen child views named in XML. The
 * constructor reads seventeen resource ids from the EditUserMessageInfoItemView styleable, indices
 * 0 to 16, in order. It throws IllegalArgumentException at the first id that is 0.
 * onFinishInflate, which runs after the children exist, resolves each id with findViewById and
 * stores the casted view in a field. Several fields are filled from ids whose names differ from
 * theirs, so the pairing below follows the code, not the names.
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

public class EditUserMessageInfoItemView extends LinearLayout{
	/**
	 * The order matters: ids must be read here, because the children they point to can only be
	 * found later, in onFinishInflate.
	 */
	public EditUserMessageInfoItemView(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray arr =
			context.obtainStyledAttributes(attrs, R.styleable.EditUserMessageInfoItemView, 0, 0);
		// getResourceId returns the default 0 when the attribute is absent or not a reference, so
		// 0 means missing. Each check throws at once, and later indices are never read.
		typeId = arr.getResourceId(0, 0);
		if(typeId == 0) {
			throw new IllegalArgumentException("The mMessage_TypeId attribute is required and must refer " +
					"to a valid child.");
		}
		nickNameTextId = arr.getResourceId(1, 0);
		if(nickNameTextId == 0) {
			throw new IllegalArgumentException("The mMessage_EditNickNameTextId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 2. This id is later used to find the editName layout.
		typeImageId = arr.getResourceId(2, 0);
		if(typeImageId == 0) {
			throw new IllegalArgumentException("The mMessage_TypeImageId attribute is required and must refer " +
					"to a valid child.");
		}
		editNameTextId = arr.getResourceId(3, 0);
		if(editNameTextId == 0) {
			throw new IllegalArgumentException("The mMessage_EditNameTextId attribute is required and must refer " +
					"to a valid child.");
		}
		editSexId = arr.getResourceId(4, 0);
		if(editSexId == 0) {
			throw new IllegalArgumentException("The mMessage_EditSexId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 5. This id is later used to find the editSexText text view.
		albumId = arr.getResourceId(5, 0);
		if(albumId == 0) {
			throw new IllegalArgumentException("The mMessage_AlbumId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 6. This id is later used to find the editBirthday layout.
		songNameId = arr.getResourceId(6, 0);
		if(songNameId == 0) {
			throw new IllegalArgumentException("The mMessage_SongNameId attribute is required and must refer " +
					"to a valid child.");
		}	
		birthdayTextId = arr.getResourceId(7, 0);
		if(birthdayTextId == 0) {
			throw new IllegalArgumentException("The mMessage_EditBirthdayTextId attribute is required and must refer " +
					"to a valid child.");
		}
		qianMingId = arr.getResourceId(8, 0);
		if(qianMingId == 0) {
			throw new IllegalArgumentException("The mMessage_EditQianMingId attribute is required and must refer " +
					"to a valid child.");
		}
		qianMingTextId = arr.getResourceId(9, 0);
		if(qianMingTextId == 0) {
			throw new IllegalArgumentException("The mMessage_EditQianMingTextId attribute is required and must refer " +
					"to a valid child.");
		}
		editShareId = arr.getResourceId(10, 0);
		if(editShareId == 0) {
			throw new IllegalArgumentException("The mMessage_EditShareId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 11. This id is later used to find the editPhone layout.
		shareId = arr.getResourceId(11, 0);
		if(shareId == 0) {
			throw new IllegalArgumentException("The mMessage_ShareId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 12. This id is later used to find the comment text view.
		phoneTextId = arr.getResourceId(12, 0);
		if(phoneTextId == 0) {
			throw new IllegalArgumentException("The mMessage_EditPhoneTextId attribute is required and must refer " +
					"to a valid child.");
		}
		phoneImageViewId = arr.getResourceId(13, 0);
		if(phoneImageViewId == 0) {
			throw new IllegalArgumentException("The mMessage_EditPhoneImageViewId attribute is required and must refer " +
					"to a valid child.");
		}		
		// Index 14. This id is later used to find the commentView text view.
		phoneTipId = arr.getResourceId(14, 0);
		if(phoneTipId == 0) {
			throw new IllegalArgumentException("The mMessage_EditPhoneTipId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 15. This id is later used to find the editEmail layout.
		songViewId = arr.getResourceId(15, 0);
		if(songViewId == 0) {
			throw new IllegalArgumentException("The mMessage_SongViewId attribute is required and must refer " +
					"to a valid child.");
		}
		emailTextId = arr.getResourceId(16, 0);
		if(emailTextId == 0) {
			throw new IllegalArgumentException("The mMessage_EditEmailTextId attribute is required and must refer " +
					"to a valid child.");
		}
	
		
		//关闭TypedArray供其他使用
		arr.recycle();
		init();
		
	}
	
	private void init(){
		Context context = getContext();
	}
	
	@Override
	protected void onFinishInflate() {
		// The superclass must finish inflation first, so every child is attached before the
		// lookups below.
		super.onFinishInflate();
		nickNameText = (TextView)findViewById(nickNameTextId);
		// The cast runs before the check, so a view of another type fails with ClassCastException.
		// Only a missing view, which gives null, reaches the IllegalArgumentException. The same
		// holds for every lookup below.
		if (nickNameText == null || !(nickNameText instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_EditNickNameText attr must refer to an existing Textview");
		}
		// Filled from typeId, index 0.
		editNickName = (LinearLayout)findViewById(typeId);
		if (editNickName == null || !(editNickName instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditNickName attr must refer to an existing ImageView");
		}
		editName = (LinearLayout)findViewById(typeImageId);
		if (editName == null || !(editName instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditName attr must refer to an existing TextView");
		}
		editNameText = (TextView)findViewById(editNameTextId);
		if (editNameText == null || !(editNameText instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_EditNameText attr must refer to an existing OverlapImageView");
		}
		editSex = (LinearLayout)findViewById(editSexId);
		if (editSex == null || !(editSex instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditSex attr must refer to an existing Textview");
		}
		// Filled from albumId, index 5. It must be a TextView.
		editSexText = (TextView)findViewById(albumId);
		if (editSexText == null || !(editSexText instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_EditSexText attr must refer to an existing Textview");
		}
		// Filled from songNameId, index 6.
		editBirthday = (LinearLayout)findViewById(songNameId);
		if (editBirthday == null || !(editBirthday instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditBirthday attr must refer to an existing ProgressBar");
		}
		editBirthdayText = (TextView)findViewById(birthdayTextId);
		if (editBirthdayText == null || !(editBirthdayText instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_EditBirthdayText attr must refer to an existing TextView");
		}
		editQianMing = (LinearLayout)findViewById(qianMingId);
		if (editQianMing == null || !(editQianMing instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditQianMing attr must refer to an existing TextView");
		}
		qianMingText = (TextView)findViewById(qianMingTextId);
		if (qianMingText == null || !(qianMingText instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_EditQianMingText attr must refer to an existing TextView");
		}
		editShare = (LinearLayout)findViewById(editShareId);
		if (editShare == null || !(editShare instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditShare attr must refer to an existing TextView");
		}
		// Filled from shareId, index 11, while editShare uses editShareId.
		editPhone = (LinearLayout)findViewById(shareId);
		if (editPhone == null || !(editPhone instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditPhone attr must refer to an existing TextView");
		}
		// Filled from phoneTextId, index 12.
		comment = (TextView)findViewById(phoneTextId);
		if (comment == null || !(comment instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_Comment attr must refer to an existing TextView");
		}
		// Filled from phoneImageViewId and cast to ImageView.
		phoneImageView = (ImageView)findViewById(phoneImageViewId);
		if (phoneImageView == null || !(phoneImageView instanceof ImageView)){
			throw new IllegalArgumentException("the mMessage_EditPhoneImageView attr must refer to an existing RelativeLayout");
		}
		// Filled from phoneTipId, index 14.
		commentView = (TextView)findViewById(phoneTipId);
		if (commentView == null || !(commentView instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_CommentView attr must refer to an existing LinearLayout");
		}
		// Filled from songViewId, index 15.
		editEmail = (LinearLayout)findViewById(songViewId);
		if (editEmail == null || !(editEmail instanceof LinearLayout)){
			throw new IllegalArgumentException("the mMessage_EditEmail attr must refer to an existing LinearLayout");
		}
		emailText = (TextView)findViewById(emailTextId);
		if (emailText == null || !(emailText instanceof TextView)){
			throw new IllegalArgumentException("the mMessage_EditEmailText attr must refer to an existing LinearLayout");
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	/**
	 * Resource ids read in the constructor. After construction succeeds, each one is nonzero.
	 */
	private int typeId;
	private int nickNameTextId;
	private int typeImageId;
	private int editNameTextId;
	private int editSexId;
	private int albumId;
	private int songNameId;
	private int birthdayTextId;
	private int qianMingId;
	private int qianMingTextId;
	private int editShareId;
	private int shareId;
	private int phoneTextId;
	private int phoneImageViewId;
	private int phoneTipId;
	private int songViewId; 
	private int emailTextId;


	/**
	 * These views are null until onFinishInflate runs, then hold the children it found.
	 */
	private LinearLayout editNickName;
	private LinearLayout editName;
	private LinearLayout editSex;
	private LinearLayout editBirthday;
	private LinearLayout editQianMing;
	private LinearLayout editShare;
	private LinearLayout editPhone;
	private LinearLayout editEmail;
	
	private TextView nickNameText;
	private TextView editNameText;
	private TextView editSexText;
	private TextView editBirthdayText;
	private TextView qianMingText;
	private TextView comment;
	private TextView commentView;
	private TextView emailText;
	
	private ImageView phoneImageView;


}
