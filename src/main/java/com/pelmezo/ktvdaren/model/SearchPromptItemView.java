/*
 * One suggestion row in the search results. The constructor reads one required child id,
 * onFinishInflate resolves it to a TextView, and bindData copies a TextHolder's text into both
 * searchPromptStr and that TextView, tagging the row with its list position.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.TextHolder;

/**
 * 搜索推荐词列表选项
 */
public class SearchPromptItemView extends LinearLayout {

	private TextView 		searchPromptInfo;				//推荐词
	
	private String 			logTag = "SearchPromptItemViewLOG";
	
	/**
	 * Holds the last bound or set text; starts empty.
	 */
	private String   		searchPromptStr     = "";		//相关推荐词
	private int 			songTitleId;					// searchPromptInfo的ID
	
	public TextView	getmSearchPromptInfo()
	{
		return searchPromptInfo;
	}
	public void setmSearchPromptInfo(TextView singerName)
	{
		searchPromptInfo = singerName;
	}

	public String getmSearchPromptStr() {
		return searchPromptStr;
	}

	/**
	 * Changes only the stored string, not the text shown on screen.
	 */
	public void setmSearchPromptStr(String searchPromptStr) {
		this.searchPromptStr = searchPromptStr;
	}
	
	public SearchPromptItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray array 			= context.obtainStyledAttributes(attrs, R.styleable.SearchPromptItemView, 0, 0);
		
		// 设置和验证songTitleId
		songTitleId					=	array.getResourceId(0, 0);
		if (songTitleId == 0) {
			throw new IllegalArgumentException("The song_title attribute is required and must refer "+
					"to a valid child.");
		}
		
		array.recycle();
	}
	
	public SearchPromptItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		searchPromptInfo					=				(TextView)		findViewById(songTitleId);
		if (searchPromptInfo == null || !(searchPromptInfo instanceof TextView)) {
			throw new IllegalArgumentException("the singer_name attr must refer to an existing TextView");
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}
	
	/**
	 * A null model returns early, leaving the previous text and tag on the row; otherwise the tag
	 * becomes the Integer position.
	 */
	public void bindData(TextHolder model, int position) {
		if (model == null) {
			return;
		}
		searchPromptStr = model.getText();
		setTag(position);
		searchPromptInfo.setText(searchPromptStr);
	}
}
