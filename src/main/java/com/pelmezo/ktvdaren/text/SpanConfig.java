/*
 * Carries what applyFaceInput and applyFaceSpans read: text size for face images, size and color
 * for drawn bracketed mentions, where new text starts, and the UTF-8 byte limit. Only color and
 * cursorStart have setters.
 */
package com.pelmezo.ktvdaren.text;

import android.graphics.Color;

public class SpanConfig {
	
	private float textSize;
	
	private float displaySize;
	
	private int color;
	
	private int cursorStart;
	
	private int maxBytes;
	
	public SpanConfig(float textSize){
		
		this.textSize = textSize;
		
		this.displaySize = textSize;
		
		this.color = Color.rgb(0xff, 0x2b, 0x5e);
		
		this.cursorStart = 0;
		
		this.maxBytes = 300;
	}
	
	public int getColor() {
		
		return color;
	}

	/**
	 * Color.rgb sets full alpha, so this color is always opaque.
	 */
	public void setColorRgb(int r, int g, int b) {
		
		this.color = Color.rgb(r, g, b);
	}

	public float getDisplaySize() {
		
		return displaySize;
	}
	
	public int getCursorStart() {
		
		return cursorStart;
	}

	public void setCursorStart(int cursorStart) {
		
		this.cursorStart = cursorStart;
	}
	
	public int getMaxBytes() {
		
		return maxBytes;
	}

	public float getTextSize(){
		
		return textSize;
	}
}
