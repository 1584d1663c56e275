/*
 * Turns a string into a fixed 280×280 QR code bitmap: encode checks the input, calculateMatrix
 * asks ZXing for a version-10, level-M symbol and copies it into a boolean grid, and compose
 * paints the background, the dark modules and an optional logo onto one canvas. Module size and
 * the drawing offsets are static fields that encode sets before it calls compose, and the draw
 * methods read them, so compose called on its own uses whatever the last encode left. When both a
 * square background and a square foreground image are given, modules are 3 px and take their
 * colour from the foreground; otherwise they are 4 px black on white and centred.
 */
package com.pelmezo.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成器
 */
public final class QrCodeEncoder {

	/**
	 * 二维码中黑色点点的大小（二维码图片是由很多点点构成的）
	 */
	private static int moduleSize = 3;

	/**
	 * 二维码的边缘控制尺寸
	 */
	private static int quietZone = 2;

	/**
	 * 图像大小
	 */
	private static int imageSize = 280;

	/**
	 * Used only when no background or foreground image is drawn.
	 */
	private static int backgroundColor = Color.WHITE;
	private static int foregroundColor = Color.BLACK;

	/**
	 * Shared paint whose colour is set again for every module before it is drawn.
	 */
	private static Paint modulePaint = new Paint();

	/**
	 * 位置偏移值，在后期的传值时进行的配置
	 * 
	 */
	private static int offsetX;
	/**
	 * Top-left origin of the module grid inside the bitmap, set by encode before compose runs.
	 */
	private static int offsetY;

	/**
	 * 数据长度
	 */
	private static int maxDataLength = 190;

	/**
	 * 预留为零
	 */
	private static int reservedZero = 0;

	/**
	 * 根据content编码qrcode点集，并生成对应的Bitmap对象
	 * 
	 * @param content 编码内容
	 * @return Bitmap
	 */
	public static Bitmap encode(String content, Bitmap background, Bitmap foreground, Bitmap logoBitmap, int offsetX,
			int offsetY) {
		// The length check below counts chars, while calculateMatrix limits UTF-8 bytes, so
		// multi-byte text reaches the limit sooner.
		if ("".equals(content)) {
			throw new IllegalArgumentException("内容不能为空");
		}
		if (content.length() > maxDataLength) {
			throw new IllegalArgumentException("最大支持字符数120");
		}
		if (background != null && background.getHeight() != background.getWidth()) {
			throw new IllegalArgumentException("底图的长和宽必须相等");
		}
		if (foreground != null && foreground.getHeight() != foreground.getWidth()) {
			throw new IllegalArgumentException("前景图图的长和宽必须相等");
		}
		// A version-10 symbol is 57 modules per side, whatever the content length.
		int version = 10;
		boolean[][] encodeMatrix = calculateMatrix(content, version);
		// Null when the UTF-8 form is 190 bytes or more or ZXing fails; e.g. 70 Chinese characters
		// pass the char check but need 210 bytes.
		if (encodeMatrix == null) {
			throw new IllegalArgumentException("内容超出编码长度限制");
		}
		// Images are used only as a pair; if either one is missing, both are dropped.
		if (background != null && foreground != null) {
			moduleSize = 3;
			QrCodeEncoder.offsetX = offsetX;
			QrCodeEncoder.offsetY = offsetY;
		} else {
			moduleSize = 4;
			// Worked example: 57 × 4 = 228 px, so the offset is (280 − 228) >> 1 = 26.
			int width = encodeMatrix[0].length * moduleSize, height = encodeMatrix.length * moduleSize;
			QrCodeEncoder.offsetX = (imageSize - width) >> 1;
			QrCodeEncoder.offsetY = (imageSize - height) >> 1;

			QrCodeEncoder.offsetX = QrCodeEncoder.offsetY = (imageSize - width) >> 1;
			foreground = null;
			background = null;
		}
		return compose(encodeMatrix, background, foreground, logoBitmap);
	}

	/**
	 * 根据内容、版本等参数计算结果qrcode点集
	 * 
	 * @param content 编码内容
	 * @param version 编码版本
	 * @return 二维点阵集合
	 */
	private static boolean[][] calculateMatrix(String content, int version) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.QR_VERSION, version);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		boolean[][] matrix = null;
		try {
			byte[] contentBytes = content.getBytes("utf-8");
			int qrcodeDataLimit = maxDataLength;
			// Content must be non-empty and strictly under 190 bytes; otherwise the matrix stays
			// null.
			if (contentBytes.length > 0 && contentBytes.length < qrcodeDataLimit) {
				ByteMatrix modules = Encoder.encode(content, ErrorCorrectionLevel.M, hints).getMatrix();
				// indexed [x][y], true for a dark module
				matrix = new boolean[modules.getWidth()][modules.getHeight()];
				for (int x = 0; x < modules.getWidth(); x++) {
					for (int y = 0; y < modules.getHeight(); y++) {
						// ByteMatrix holds 1 for a dark module.
						matrix[x][y] = modules.get(x, y) == 1;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Exceptions are only printed, so the matrix stays null and encode turns that into an
			// IllegalArgumentException.
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return matrix;
	}

	/**
	 * 根据二维码点阵、logo图像生成Bitmap
	 * 
	 * @param matrix 二维点阵集合
	 * @param logoBitmap
	 * @return Bitmap
	 */
	public static Bitmap compose(boolean[][] matrix, Bitmap background, Bitmap foreground, Bitmap logoBitmap) {
		// Layers are drawn in order, so modules cover the background and the logo covers the
		// modules.
		Bitmap qrCodeBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(qrCodeBitmap);
		drawBackground(canvas, background);
		drawModules(canvas, matrix, foreground);
		drawLogo(canvas, matrix, logoBitmap);
		return qrCodeBitmap;
	}

	/**
	 * 绘制底图，没有底图时填充背景色
	 * 
	 * @param canvas
	 * @param background
	 */
	private static void drawBackground(Canvas canvas, Bitmap background) {
		if (background != null) {
			// The whole image is scaled to imageSize on both axes; e.g. a 560 px background gets a
			// scale of 0.5.
			int w = background.getHeight(), h = background.getWidth(), newW = imageSize, newH = imageSize;
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) newW) / h, scaleHeight = ((float) newH) / w;
			matrix.setScale(scaleWidth, scaleHeight);
			Bitmap resizeDrawable = Bitmap.createBitmap(background, 0, 0, w, h, matrix, true);
			canvas.drawBitmap(resizeDrawable, 0, 0, null);
		} else {
			canvas.drawColor(backgroundColor);
		}
	}

	/**
	 * 绘制二维码点集
	 * 
	 * @param canvas
	 * @param matrix
	 * @param foreground
	 */
	private static void drawModules(Canvas canvas, boolean[][] matrix, Bitmap foreground) {
		modulePaint.setStrokeWidth(1);
		modulePaint.setStyle(Paint.Style.FILL);
		Rect rect = new Rect();
		for (int y = 0; y < matrix.length; y++) {
			for (int x = 0; x < matrix[0].length; x++) {
				if (matrix[x][y]) {
					// Example: with offset 26, module size 4 and quietZone 2, the module at (0,0)
					// fills (28,28)–(32,32).
					rect.set(offsetX + moduleSize * x + quietZone, offsetY + moduleSize * y + quietZone, offsetX
							+ moduleSize * x + quietZone + moduleSize, offsetY + moduleSize * y + quietZone
							+ moduleSize);
					if (foreground != null) {
						// Maps the module's grid position to a pixel of the foreground; e.g. a 171
						// px image, x = 10 of 57 gives pixel column 30.
						int color = foreground.getPixel(foreground.getWidth() * x / matrix[0].length, foreground
								.getHeight()
								* y / matrix.length);
						modulePaint.setColor(color);
					} else {
						modulePaint.setColor(foregroundColor);
					}
					canvas.drawRect(rect, modulePaint);
				}
			}
		}
	}

	/**
	 * 绘制logoBitmap
	 * 
	 * @param canvas
	 * @param matrix
	 * @param logoBitmap
	 */
	private static void drawLogo(Canvas canvas, boolean[][] matrix, Bitmap logoBitmap) {
		if (logoBitmap != null) {
			// The logo is scaled to 30×30 and centred on the grid; e.g. offset 26 and width 228
			// give a left edge of 26 + 114 − 15 = 125.
			int width = matrix[0].length * moduleSize, height = matrix.length * moduleSize;
			int w = logoBitmap.getHeight(), h = logoBitmap.getWidth();
			Matrix scaleMatrix = new Matrix();
			float wScale = 30f / h, hScale = 30f / w;
			scaleMatrix.setScale(wScale, hScale);
			Bitmap resizeDrawable = Bitmap.createBitmap(logoBitmap, 0, 0, h, w, scaleMatrix, true);
			canvas.drawBitmap(resizeDrawable, offsetX + (width >> 1) - (30 >> 1), offsetY + (height >> 1) - (30 >> 1),
					null);
		}
	}

}
