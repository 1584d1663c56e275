/*
 * Draws the scanning overlay over the camera preview: a mask around the framing rectangle taken
 * from CameraManager, green corner marks, a sweeping laser line, the tip text and candidate points
 * reported by the decoder. In its animated branch onDraw schedules a redraw of the frame area
 * after 100 ms, so the animation keeps running until a result bitmap is set. Each point added
 * through addPossibleResultPoint is drawn large on the next frame, then small and half transparent
 * on the frame after that, by swapping two collections. The canvas is rotated, so the drawing axes
 * are swapped relative to the view.
 */
package com.pelmezo.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.pelmezo.qrcode.ResourceIds;
import com.pelmezo.qrcode.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View
{
	/** 扫描器透明度混合值 */
	private static final int[] scannerAlphas = { 0, 64, 128, 192, 255, 192, 128, 64 };
	/** 扫描器的透明度动画计数器 */
	private int frameIndex;

	/** 画笔对象的引用 */
	private final Paint maskPaint;
	/** 扫描线位置是否已初始化 */
	boolean rectInitialized;
	/** 中间滑动线的最顶端位置 */
	private int laserY;
	/** 中间滑动线的最后位置 */
	private int laserMaxY;
	/** 提示文字的画笔 */
	private TextPaint tipTextPaint;
	/** 文字 */
	private CharSequence tipText = "将二维码放入框内，即可自动扫描";

	/**
	 * When true (set by showProcessing), the tip line shows 处理中... instead of tipText.
	 */
	private boolean processing = false;

	/** 字体大小 **/
	private float tipTextSize;
	/** 文字边距 **/
	private float tipTextMargin;
	/** 四个绿色边角对应的长度 */
	private int cornerLength;
	/** 屏幕密度 */
	private static float density;

	/** 扫描结果图片 */
	private Bitmap resultBitmap;
	/** 掩码的颜色 */
	private final int maskColor;
	/** 扫描结果的背景颜色 */
	private final int resultColor;
	/** 扫描框的颜色 */
	private final int frameColor;
	/** 激光的颜色 */
	private final int laserColor;
	/** 点的颜色 */
	private final int resultPointColor;
	/** 新发现的可能结果点 */
	private Collection<ResultPoint> possibleResultPoints;
	/** 上一次的结果点，淡出绘制 */
	private Collection<ResultPoint> fadingResultPoints;

	/**
	 * Sizes are given in dp and converted to px; e.g. density 2.0 gives 40 px corners, 32 px text
	 * and a 60 px margin.
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 将dp转换为px
		cornerLength = (int) (20 * density);
		tipTextSize = 16 * density;
		tipTextMargin = 30 * density;

		maskPaint = new Paint();
		setTipTextPaint(new TextPaint());

		Resources resources = getResources();
		// 遮掩层的颜色
		maskColor = resources.getColor(ResourceIds.Widget.viewfinder_mask);
		resultColor = resources.getColor(ResourceIds.Widget.result_view);
		frameColor = resources.getColor(ResourceIds.Widget.viewfinder_frame);
		laserColor = resources.getColor(ResourceIds.Widget.viewfinder_laser);
		resultPointColor = resources.getColor(ResourceIds.Widget.possible_result_points);
		frameIndex = 0;
		// Collects points until the next onDraw takes them.
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Without a camera instance or framing rect nothing is drawn and no redraw is posted, so
		// the overlay stays blank until something else invalidates it.
		if (CameraManager.getInstance() == null) {
			return;
		} else {
			// 获取中间的扫描区域
			Rect frame = CameraManager.getInstance().getFramingRect();
			if (frame == null) {
				return;
			}
			// 用来控制中间白色方框的实例的初始化以及相关数据
			if (!rectInitialized) {
				// The laser bounds come from the first frame rect only; a later change of frame
				// does not move them.
				rectInitialized = true;

				laserY = frame.left;// 扫描线初始时的位置
				laserMaxY = frame.right;
			}
			// 旋转
			canvas.rotate(-90);
			// After the −90° rotation and this shift, drawing x runs along the view's height and
			// drawing y along its width, so frame.top/bottom serve as x bounds and
			// frame.left/right as y bounds.
			canvas.translate(-canvas.getHeight(), 0);
			// These report the unrotated canvas size.
			int width = canvas.getWidth();
			int height = canvas.getHeight();

			// 设置扫描框外部区域的背景
			maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);

			// 画出扫描框外部的暗灰色的表面，效果有点像截图
			canvas.drawRect(0, 0, frame.top, width, maskPaint);
			// The mask strips around the frame are given in the swapped axes.
			canvas.drawRect(frame.top, 0, height, frame.left, maskPaint);
			canvas.drawRect(frame.bottom, frame.left, height, width, maskPaint);
			canvas.drawRect(frame.top, frame.right, frame.bottom, width, maskPaint);

			if (resultBitmap != null) {
				// 设置不透明
				maskPaint.setAlpha(255);
				// While a result bitmap is shown, the mask uses resultColor and no redraw is
				// posted, which stops the animation.
				canvas.drawBitmap(resultBitmap, frame.left, frame.top, maskPaint);
			} else {

				// 绘制4个角落的绿色边线
				maskPaint.setColor(Color.GREEN);
				// Each corner is two bars, cornerLength long and 10 px thick.
				canvas.drawRect(frame.top, frame.left, frame.top + cornerLength, frame.left + 10, maskPaint);
				canvas.drawRect(frame.top, frame.left, frame.top + 10, frame.left + cornerLength, maskPaint);
				canvas.drawRect(frame.bottom - cornerLength, frame.left, frame.bottom, frame.left + 10, maskPaint);
				canvas.drawRect(frame.bottom - 10, frame.left, frame.bottom, frame.left + cornerLength, maskPaint);
				canvas.drawRect(frame.bottom - 10, frame.right - cornerLength, frame.bottom, frame.right, maskPaint);
				canvas.drawRect(frame.bottom - cornerLength, frame.right - 10, frame.bottom, frame.right, maskPaint);
				canvas.drawRect(frame.top, frame.right - cornerLength, frame.top + 10, frame.right, maskPaint);
				canvas.drawRect(frame.top, frame.right - 10, frame.top + cornerLength, frame.right, maskPaint);

				// 绘制中间的线,每次刷新界面，中间的线移动10
				laserY += 10;
				// The laser moves 10 px per frame; e.g. with left 100 and right 400 it runs 110,
				// 120 … and resets once it reaches 410.
				if (laserY >= (frame.right + 10)) {
					laserY = frame.left;
				}
				// 画扫描线
				canvas.drawRect(frame.top + 5, laserY - 3, frame.bottom - 5, laserY + 3, maskPaint);

				// 这里绘制的是扫码框底部的提示文字
				tipTextPaint.setColor(Color.WHITE);
				tipTextPaint.setTextSize(tipTextSize);
				tipTextPaint.setAlpha(0x40);
				tipTextPaint.setTypeface(Typeface.create("System", Typeface.BOLD));

				CharSequence drawText = tipText;
				if (processing) {
					drawText = "处理中...";
				}

				// The layout width is frame.height() because of the swapped axes; the text sits
				// just past the frame's right edge.
				StaticLayout layout = new StaticLayout(drawText, tipTextPaint, frame.height(),
						Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
				canvas.translate(frame.top, frame.right + tipTextMargin);
				layout.draw(canvas);
				// Undoing the translation keeps the point drawing below in the untranslated
				// coordinates.
				canvas.translate(-frame.top, -(frame.right + tipTextMargin));

				// 绘制可能的结果点，上一次的点以较小的半透明圆绘制
				Collection<ResultPoint> currentPossible = possibleResultPoints;
				Collection<ResultPoint> currentLast = fadingResultPoints;
				// If no new points arrived, the fading set is cleared; otherwise a fresh set
				// starts collecting and this frame's points become the fading set.
				if (currentPossible.isEmpty()) {
					fadingResultPoints = null;
				} else {
					possibleResultPoints = new HashSet<ResultPoint>(5);
					fadingResultPoints = currentPossible;
					maskPaint.setAlpha(255);
					maskPaint.setColor(resultPointColor);
					for (ResultPoint point : currentPossible) {
						float x = (frame.left + point.getX());
						float y = (frame.top + point.getY());
						canvas.drawCircle(x, y, 6.0f, maskPaint);
					}
				}
				// Points from the previous frame are drawn at radius 3 and alpha 127.
				if (currentLast != null) {
					maskPaint.setAlpha(127);
					maskPaint.setColor(resultPointColor);
					for (ResultPoint point : currentLast) {
						float x = (frame.left + point.getX());
						float y = frame.top + point.getY();
						canvas.drawCircle(x, y, 3.0f, maskPaint);
					}
				}
				// 延时100ms后只重绘扫描框区域
				postInvalidateDelayed(100, frame.left, frame.top, frame.right, frame.bottom);
			}
		}
	}

	/**
	 * Clearing the bitmap sends onDraw back to the animated branch, and invalidate restarts the
	 * redraw loop.
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * 显示"处理中..."提示
	 */
	public void showProcessing() {
		processing = true;
		clearResultBitmap();
	}

	/**
	 * The point stays in the set until the next onDraw takes it.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	public TextPaint getTipTextPaint() {
		return tipTextPaint;
	}

	/**
	 * The constructor calls this; onDraw overwrites the paint's colour, size, alpha and typeface
	 * on every frame.
	 */
	public void setTipTextPaint(TextPaint tipTextPaint) {
		this.tipTextPaint = tipTextPaint;
	}

	public CharSequence getTipText() {
		return tipText;
	}

	public void setTipText(CharSequence tipText) {
		this.tipText = tipText;
	}
}
