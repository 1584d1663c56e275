/*
 * Renders a fixed string as a bitmap and places it in the text as one image; FaceHelper uses it to
 * show mentions. The constructor prepares the paint. Each getDrawable call measures the string,
 * draws it into a new bitmap padded 20 px wider and 4 px taller than the text, and returns it
 * wrapped in a BitmapDrawable.
 */
package com.pelmezo.ktvdaren.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class TextDrawableSpan extends DynamicDrawableSpan{

	private Drawable drawable;
	private Context context;
	
	private String text;
	private Paint paint;
	
	public TextDrawableSpan(Context ctx, String text, float textSize, int color){
		
		super(); 
		
		context = ctx; 
		this.text = text; 

		//实例化画笔并开启抗锯齿和圆形笔帽
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		//设置画笔的字号和颜色
		paint.setTextSize(textSize);
		paint.setColor(color);
		//设置字体格式
		Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		paint.setTypeface(typeface);
	}
	
	@Override
	public Drawable getDrawable() {
		
		//先取一下文本的话的范围，获得最后以要生成图的大小
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
	    
		//生成一张bitmap位图并从传入的字符串画一张新的图上
		Bitmap bitmap = Bitmap.createBitmap(rect.right - rect.left + 20, rect.bottom - rect.top + 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
	    canvas.drawText(text, -rect.left, -rect.top, paint);
		
	    //用一BitmapDrawable来包装一个bitmap
		drawable = new BitmapDrawable(context.getResources(), bitmap);
	    //设置在画布显示的位置
		drawable.setBounds(10, 0, rect.right - rect.left + 20, rect.bottom - rect.top + 4);
		
		return drawable;
	}

}
