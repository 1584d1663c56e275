/*
 * Family home section showing an introduction text, with its whole block hidden when the text is
 * null or empty.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class FamilyHomeInfoItemView extends LinearLayout {
	private LinearLayout introduceLayout;

	private TextView introduceText;

	private String introduce;
	public FamilyHomeInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		introduceLayout = (LinearLayout) findViewById(R.id.family_home_introduce_layout);
		introduceText = (TextView) findViewById(R.id.family_home_introduce_txt);

	}

	/**
	 * The null or "" case returns without touching introduceText, so the hidden view keeps its
	 * earlier text. Whitespace-only text is still shown.
	 */
	public void setItem(String introduce) {
		if (introduce == null || (introduce != null && "".equals(introduce))) {
			introduceLayout.setVisibility(View.GONE);
			return;
		}
		introduceLayout.setVisibility(View.VISIBLE);
		this.introduce = introduce;
		introduceText.setText(introduce);
	}

}
