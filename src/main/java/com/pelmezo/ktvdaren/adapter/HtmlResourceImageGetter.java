/*
 * Turns an img src that holds a numeric drawable resource id into a Drawable for Html.fromHtml,
 * loading it through the adapter's activity.
 */
package com.pelmezo.ktvdaren.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

class HtmlResourceImageGetter implements Html.ImageGetter {
	final ManageUserAccountAdapter adapter;

	HtmlResourceImageGetter(ManageUserAccountAdapter adapter) {
		this.adapter = adapter;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getDrawable(String html) {
		// The src must parse as an int; a non-numeric value throws NumberFormatException.
		int resourceId = Integer.parseInt(html);
		Drawable drawable = adapter.activity.getResources().getDrawable(
				resourceId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		return drawable;
	}
}
