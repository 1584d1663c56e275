/*
 * Pinyin search input row. The constructor reads four required child ids from the
 * SearchPinyinItemView attributes, and onFinishInflate resolves them into the search button, edit
 * box, delete button and the box's LinearLayout, throwing IllegalArgumentException if any is
 * missing or of the wrong type. The getters and setters only hand out or swap these references;
 * they never change the layout.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;

/**
 * 拼音搜索输入项
 */
public class SearchPinyinItemView extends LinearLayout {

	private ImageButton				pinyinSearch;							//搜索
	private EditText				pinyinEdit;								//拼音编辑框
	private ImageButton				pinyinDelete;							//拼音编辑框删除按钮
	private LinearLayout			pinyinLinear;							//编辑框线性布局
	
	/**
	 * Separate from the child ids below; it is only set and read through setPinyinItemId and
	 * getPinyinItemId.
	 */
	private int	pinyinItemId;												//拼音编辑框视图ID
	
	private String 					logTag = "SearchPinyinItemViewLOG";
	
	private int 					pinyinSearchId;							// pinyin_searchId的ID
	private int 					pinyinEditId;							// pinyin_editId的ID
	private int 					pinyinDeleteId;							// pinyin_deleteId的ID
	private int 					pinyinLinearId;							// pinyin_linearId的ID
	
	
	public ImageButton	getPinyin_search()
	{
		return pinyinSearch;
	}
	/**
	 * Replaces only the stored reference, leaving the view inside the layout untouched; the same
	 * holds for the other setters.
	 */
	public void setPinyin_search(ImageButton searchButton)
	{
		pinyinSearch = searchButton;
	}
	
	public EditText	getPinyin_edit()
	{
		return pinyinEdit;
	}
	public void setPinyin_edit(EditText editText)
	{
		pinyinEdit = editText;
	}
	
	public ImageButton	getPinyin_delete()
	{
		return pinyinDelete;
	}
	public void setPinyin_delete(ImageButton deleteButton)
	{
		pinyinDelete = deleteButton;
	}
	
	public int		getPinyinItemId()
	{
		return pinyinItemId;
	}
	
	public void setPinyinItemId(int pinyinItemId)
	{
		this.pinyinItemId = pinyinItemId;
	}
	
	public LinearLayout	getPinyinLinear()
	{
		return pinyinLinear;
	}

	public SearchPinyinItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Styleable index order differs from field order: search is index 0, delete 1, edit 2 and
		// linear 3. Reordering the declared attributes changes these generated indices, so they
		// must be updated together.
		TypedArray array 			= context.obtainStyledAttributes(attrs, R.styleable.SearchPinyinItemView, 0, 0);
		
		// 设置和验证pinyin_searchId
		pinyinSearchId					=	array.getResourceId(0, 0);
		if (pinyinSearchId == 0) {
			throw new IllegalArgumentException("The mPinyin_searchId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证pinyin_editId
		pinyinEditId						=	array.getResourceId(2, 0);
		if (pinyinEditId == 0) {
			throw new IllegalArgumentException("The mPinyin_editId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证pinyin_deleteId
		pinyinDeleteId				= array.getResourceId(1, 0);
		if (pinyinDeleteId == 0) {
			throw new IllegalArgumentException("The mPinyin_deleteId attribute is required and must refer "+
					"to a valid child.");
		}
		
		// 设置和验证pinyin_linearId
		pinyinLinearId					= array.getResourceId(3, 0);
		if (pinyinLinearId == 0) {
			throw new IllegalArgumentException("The mPinyin_linearId attribute is required and must refer "+
					"to a valid child.");
		}
		array.recycle();
		
		init();
	}
	
	/**
	 * Reads no attributes, so all child ids stay 0.
	 */
	public SearchPinyinItemView(Context context) {
		super(context);
	}
	
	private void init() {
		getContext();
	}
	
	/**
	 * Must run after inflation so the children exist; a missing or wrongly typed child stops
	 * inflation with IllegalArgumentException.
	 */
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		pinyinSearch					=		(ImageButton)		findViewById(pinyinSearchId);
		if (pinyinSearch == null || !(pinyinSearch instanceof ImageButton)) {
			throw new IllegalArgumentException("the mPinyin_search attr must refer to an existing ImageButton");
		}
		
		pinyinEdit						=		(EditText)		findViewById(pinyinEditId);
		if (pinyinEdit == null || !(pinyinEdit instanceof EditText)) {
			throw new IllegalArgumentException("the mPinyin_edit attr must refer to an existing EditText");
		}
		
		pinyinDelete							=		(ImageButton)		findViewById(pinyinDeleteId);
		if (pinyinDelete == null || !(pinyinDelete instanceof ImageButton)) {
			throw new IllegalArgumentException("the mPinyin_delete attr must refer to an existing ImageButton");
		}
		
		pinyinLinear						=				(LinearLayout)		findViewById(pinyinLinearId);
		if (pinyinLinear == null || !(pinyinLinear instanceof LinearLayout)) {
			throw new IllegalArgumentException("the mPinyin_linear attr must refer to an existing LinearLayout");
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

}
