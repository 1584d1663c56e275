/*
 * Makes an "@userName[userNo] " mention clickable. On a tap it cuts the name and the bracketed
 * value out of the stored text and opens KongjianActivity with them as extras. The span can be
 * written to a Parcel, which carries only that text.
 */
package com.pelmezo.ktvdaren.text;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.activities.KongjianActivity;

public class FriendClickableSpan extends ClickableSpan implements ParcelableSpan {
	
	private String spanText;
	
	public FriendClickableSpan(String spanText){
		
		super();
		
		this.spanText = spanText;
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// spanText is the whole state of the span, so it is all that gets written.
		dest.writeString(this.spanText);
	}

	@Override
	public int getSpanTypeId() {
		
		return 100;
	}

	/**
	 * The platform's internal form of getSpanTypeId.
	 */
	public int getSpanTypeIdInternal() {
		
		return getSpanTypeId();
	}

	/**
	 * The platform's internal form of writeToParcel.
	 */
	public void writeToParcelInternal(Parcel dest, int flags) {
		
		writeToParcel(dest, flags);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		
		super.updateDrawState(ds);
	}

	@Override
	public void onClick(View widget) {
		
		Log.d("FriendSpanLog", "@\u597d\u53cb \u70b9\u51fb");
		
		// span text has the form "@userName[userNo] "
		final String userName = this.spanText.substring(this.spanText.indexOf('@') + 1, this.spanText.indexOf('['));
		
		final String userNo = this.spanText.substring(this.spanText.indexOf('[') + 1, this.spanText.indexOf(']'));
		
		Log.d("FriendSpanLog", "userName = " + userName + "   userNo = " + userNo);
		
		final Context ctx = widget.getContext();
		
		final Intent it = new Intent();
		
		it.putExtra("WoStatus", 2);
		it.putExtra("UserName", userName);
		it.putExtra("UserCryptId", userNo);
		it.setClass(ctx, KongjianActivity.class);
		
		// Started from the clicked widget's own Context.
		ctx.startActivity(it);
	}

}
