/*
 * Static UI helpers. They build rounded pressed/normal backgrounds and text colors in code, make a
 * preset face popup in the app's dark style, and look up the status-bar height. The status-bar
 * height is kept in a static field after the first successful lookup. Apart from that, the helpers
 * share no state.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PointerPopupWindow;
import com.pelmezo.ktvdaren.model.PointerPopupWindow.Builder;
import com.pelmezo.ktvdaren.model.PointerPopupWindow.OnItemClickListener;
import com.pelmezo.ktvdarenlib.model.OptionProvider;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

public final class UiStyles {

	public static StateListDrawable createRoundedBackground(int normalColor,
			int pressedColor, int cornerRadius, float[] conerRadii) {
		// The eight values are two radii (x, y) per corner, in the order top-left, top-right,
		// bottom-right, bottom-left, as GradientDrawable expects.
		if (conerRadii.length != 8) {
			throw new IllegalArgumentException("cornerRadii.length must be 8");
		}
		StateListDrawable sd = new StateListDrawable();
		GradientDrawable normal = new GradientDrawable();
		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(cornerRadius);
		// The per-corner radii set after the single radius are the ones GradientDrawable draws
		// with.
		pressed.setCornerRadii(conerRadii);
		normal.setCornerRadius(cornerRadius);
		normal.setCornerRadii(conerRadii);
		normal.setColor(normalColor);
		pressed.setColor(pressedColor);
		// The pressed state is added first because StateListDrawable uses the first entry that
		// matches. The empty state set matches everything, so it must come last.
		sd.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);

		sd.addState(new int[] {}, normal);

		return sd;
	}
	
	public static ColorStateList createTextColor(int normalColor,
			int pressedColor) {
		// Colors follow the same order as the states below: pressed and enabled gets pressedColor,
		// and everything else gets normalColor.
		int[] colors = { pressedColor, normalColor};
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };

		states[1] =  new int[] {};
		
		return new ColorStateList(states, colors);
	}
	
	public static PointerPopupWindow showFacePopup(Context context, 
			View anchor, 
			OptionProvider optionProvider,  
			int topEdge, 
			int marginScreen,
			OnItemClickListener listener){
		PointerPopupWindow mPrpp = null;

		Resources res = context.getResources();
		
		mPrpp = Builder
				.obtain(context)
				.setBackground(res.getDrawable(R.drawable.corner_strokefill_black))
				.setArrowResUp(R.drawable.face_top_pointer)
				.setArrowResDown(R.drawable.face_bottom_pointer)
				.setItemGroup(optionProvider)
				.setTopEdge(topEdge)
				.setStartColor(0)
				.setEndColor(context.getResources().getColor(R.color.topbar_bg_color_v3))
				.setTextColor(Color.WHITE)
				.setMarginScreen(marginScreen)
				.setTextColorSelected(Color.WHITE)
				.setCornerRadius(6).build();
		mPrpp.setOnItemClickListener(listener);

		return mPrpp;
	}
	//状态栏高度
	private static int statusBarHeight;
	public static int getStatusBarHeight(Context context){
		// Zero means the height has not been found yet. A failed lookup leaves it at zero, so the
		// lookup is tried again on the next call and 0 is returned until then.
		if(statusBarHeight == 0){
			try {
				// Reads the platform's internal status_bar_height dimen id by reflection, then
				// turns it into pixels for this context's display.
				Class<?> c = Class.forName("com.android.internal.R$dimen");  
				Object obj = c.newInstance();  
				Field field = c.getField("status_bar_height");  
				int resId = Integer.parseInt(field.get(obj).toString()); 
				statusBarHeight = context.getResources().getDimensionPixelSize(resId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	
	private static WeakHashMap<String, Drawable> drawableCache = new WeakHashMap<String, Drawable>();
	
}
