package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * A LinearLayout for a personal-info header that binds four child views named in XML: a head
 * image, a nickname text, a signature text and a background frame. The attribute constructor reads
 * four required resource ids, indices 0 to 3, and throws IllegalArgumentException at the first one
 * missing. onFinishInflate then finds each id among the children and casts it to its field's type.
 */
public class EditUserPersonalInfoItemView extends LinearLayout{

	private String logTag = "KongjianPersonalInfoItemViewLOG";

	/**
	 * This constructor reads no attributes, so all four ids stay 0. The framework calls
	 * onFinishInflate only after XML inflation, so the lookups do not run for a view built this
	 * way.
	 */
	public EditUserPersonalInfoItemView(Context context){
		super(context);
	}
	
	public EditUserPersonalInfoItemView(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray arr =
			context.obtainStyledAttributes(attrs, R.styleable.EditUserPersonalInfoItemView, 0, 0);
		// Index 0. getResourceId returns 0 when the attribute is absent, and the constructor stops
		// at the first 0 it meets.
		headImageId = arr.getResourceId(0, 0);
		if(headImageId == 0) {
			throw new IllegalArgumentException("The mPersonal_HeadImageId attribute is required and must refer " +
					"to a valid child.");
		}
		nickNameId = arr.getResourceId(1, 0);
		if(nickNameId == 0) {
			throw new IllegalArgumentException("The mPersonal_NickNameId attribute is required and must refer " +
					"to a valid child.");
		}
		qianMingId = arr.getResourceId(2, 0);
		if(qianMingId == 0) {
			throw new IllegalArgumentException("The mPersonal_QianMingId attribute is required and must refer " +
					"to a valid child.");
		}
		// Index 3. This id is later used to find the background FrameLayout.
		showViewBgId = arr.getResourceId(3, 0);
		if(showViewBgId == 0) {
			throw new IllegalArgumentException("The mPersonal_EditShowViewBgId attribute is required and must refer " +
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
		// The children exist only after the superclass has finished inflating, which is why the
		// lookups are done here and not in the constructor.
		super.onFinishInflate();
		// The cast comes first, so a child of the wrong type fails with ClassCastException. Only a
		// missing child reaches the IllegalArgumentException. The other three lookups behave the
		// same way.
		headImage = (ImageView)findViewById(headImageId);
		if (headImage == null || !(headImage instanceof ImageView)){
			throw new IllegalArgumentException("the mPersonal_HeadImage attr must refer to an existing ImageView");
		}
		nickNameText = (TextView)findViewById(nickNameId);
		if (nickNameText == null || !(nickNameText instanceof TextView)){
			throw new IllegalArgumentException("the mPersonal_NickName attr must refer to an existing TextView");
		}
		qianMingText = (TextView)findViewById(qianMingId);
		if (qianMingText == null || !(qianMingText instanceof TextView)){
			throw new IllegalArgumentException("the mPersonal_QianMing attr must refer to an existing TextView");
		}
		// The view must be a FrameLayout or one of its subclasses for the cast to succeed.
		showViewBg = (FrameLayout)findViewById(showViewBgId);
		if (showViewBg == null || !(showViewBg instanceof FrameLayout)){
			throw new IllegalArgumentException("the mPersonal_ShowViewBg attr must refer to an existing FrameLayout");
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * The ids are set by the attribute constructor. The views stay null until onFinishInflate
	 * resolves them.
	 */
	private int headImageId;
	private int nickNameId;
	private int qianMingId;
	private int showViewBgId;
	private ImageView headImage;
	private TextView nickNameText;
	private TextView qianMingText;
	private FrameLayout showViewBg;	
}
