/*
 * Static Bitmap helpers for rounding corners, putting an image over a blurred alpha copy of a
 * shadow bitmap, cleaning file names, tiling up to nine images into a square grid, fitting an
 * image into a padded canvas, blurring, writing compressed images to disk and decoding sampled
 * resources. createGridBitmap is the main composite path: it picks a row layout from LAYOUTS,
 * joins each row with concatBitmaps horizontally, stacks the rows vertically and then centres the
 * result with fitIntoSize. saveBitmap compresses into memory and hands the bytes to
 * writeBytesToFile. The class holds no mutable state, and several methods fall back to returning
 * an input bitmap itself when they fail.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * 将图片转换为带有圆角的
     *
     * @param ratio  百分比
     */
    public static Bitmap roundCorners(Bitmap bitmap, float ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height,
                Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff202020;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The radius is ratio times half the width, so ratio 1 on a square gives a circle, and
        // width 200 with ratio 0.5 gives a 50-pixel radius. The height is not used, so a tall
        // image with ratio 1 gets straight sides and round ends.
        final float roundPx = ratio * width / 2;

        paint.setAntiAlias(true);
        // The output starts fully transparent, so everything outside the mask stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The round rectangle is only a mask; any opaque colour works, because SRC_IN below keeps
        // source pixels only where this shape left alpha.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 创建阴影
     *
     * @param src    原始图像
     * @param shadow 阴影
     * @param offset 阴影模糊偏移量
     * @return result 合成图像，出错时返回阴影原图
     */
    public static Bitmap createShadow(Bitmap src, Bitmap shadow, int offset) {
        // Stays null when shadow is null, and that null is returned.
        Bitmap bitmap = null;
        if (shadow != null) {
            try {

                // The blur radius is the offset argument; SOLID keeps the shape's inside opaque
                // and blurs outward, so the alpha bitmap extracted below can be larger than
                // shadow.
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(offset,
                        BlurMaskFilter.Blur.SOLID);
                // 构建一个画笔
                Paint shadowPaint = new Paint();
                // 设置阴影模糊效果
                shadowPaint.setMaskFilter(blurMaskFilter);

                // extractAlpha writes the alpha bitmap's position relative to shadow into this
                // array. Negating it when the copy is drawn puts shadow back where it sits inside
                // that bitmap: an offset of (-8,-8) draws it at (7.4, 7.4), with the extra 0.6 px
                // shift applied as is.
                int[] offsetXY = {0, 0};
                // 提取阴影
                Bitmap resizeShadow = shadow.extractAlpha(shadowPaint, offsetXY);

                // 重新构建一个保存绘画内容的图像
                bitmap = resizeShadow.copy(
                        Config.ARGB_8888, true);
                // 构建一个画布
                Canvas canvas = new Canvas(bitmap);

                // 绘制图像的底层内容
                Bitmap backupImage = shadow.copy(
                        Config.ARGB_8888, true);

                // src is painted at its own size at the top-left of a copy of shadow, so any part
                // of src beyond shadow's size is cropped. A null src leaves only shadow's own
                // content over its blurred alpha.
                if (src != null) {
                    Canvas backupCanvas = new Canvas(backupImage);
                    // 把图片的原始内容填充大备份的图片中
                    Rect dstRect = new Rect(0, 0, src.getWidth(),
                            src.getHeight());
                    Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
                    backupCanvas.drawBitmap(src, dstRect, srcRect, null);
                }

                // 绘制图像的阴影
                canvas.drawBitmap(backupImage, -offsetXY[0] - 0.6f, -offsetXY[1]
                        - 0.6f, null);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns the shadow argument itself, not a copy, so callers should
                // check identity before recycling the result.
                bitmap = shadow;
            }
        }
        return bitmap;
    }

    /**
     * 创建按比例缩放的阴影
     *
     * @param src    原始图像
     * @param shadow 阴影
     * @param offset 阴影模糊偏移量
     * @param scale  缩放比例
     * @return result 合成图像，出错时返回阴影原图
     */
    public static Bitmap createScaledShadow(Bitmap src, Bitmap shadow, int offset, float scale) {
        // This runs the same steps as createShadow; only the size at which src is painted differs.
        Bitmap bitmap = null;
        if (shadow != null) {
            try {

                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(offset,
                        BlurMaskFilter.Blur.SOLID);
                // 构建一个画笔
                Paint shadowPaint = new Paint();
                // 设置阴影模糊效果
                shadowPaint.setMaskFilter(blurMaskFilter);

                int[] offsetXY = {0, 0};
                // 提取阴影
                Bitmap resizeShadow = shadow.extractAlpha(shadowPaint, offsetXY);

                // 重新构建一个保存绘画内容的图像
                bitmap = resizeShadow.copy(
                        Config.ARGB_8888, true);
                // 构建一个画布
                Canvas canvas = new Canvas(bitmap);

                // 绘制图像的底层内容
                Bitmap backupImage = shadow.copy(
                        Config.ARGB_8888, true);

                if (src != null) {
                    Canvas backupCanvas = new Canvas(backupImage);
                    Rect dstRect = new Rect(0, 0, src.getWidth(),
                            src.getHeight());
                    // The whole of src is drawn into a rectangle scaled from the origin, and a
                    // scale of zero or less counts as 1. A 100x80 src at scale 0.5 fills
                    // (0,0)-(50,40); at scale 2 it fills (0,0)-(200,160), clipped to the shadow
                    // copy.
                    Rect srcRect = new Rect(0, 0, (int) (src.getWidth() * (scale <= 0 ? 1 : scale)), (int) (src.getHeight() * (scale <= 0 ? 1 : scale)));
                    backupCanvas.drawBitmap(src, dstRect, srcRect, null);
                }

                // 绘制图像的阴影
                canvas.drawBitmap(backupImage, -offsetXY[0] - 0.6f, -offsetXY[1]
                        - 0.6f, null);

            } catch (Exception e) {
                e.printStackTrace();
                bitmap = shadow;
            }
        }
        return bitmap;
    }

    /**
     * 去掉不合法的字符
     */
    public static String sanitizeFileName(String imageName) {
        // An empty extension means the name is only stripped.
        return sanitizeFileName(imageName, "");
    }

    /**
     * Returns null for null or blank input.
     */
    public static String sanitizeFileName(String imageName, String extension) {
        String name = null;
        if (imageName != null && !imageName.trim().equals("")) {
            // Removes the listed extensions wherever they appear, then every slash, backslash,
            // asterisk, colon, quote, angle bracket, pipe, whitespace and dot. "My Pic.JPG"
            // becomes "MyPic". A mixed-case suffix such as ".Jpg" only loses its dot.
            name = imageName.replaceAll("(\\.jpg|\\.png|\\.JPG|\\.PNG)|[//\\\\*:\"<>|\\s\\.]", "");
            // The extension is added after stripping, so its dot survives: "My Pic.JPG" with
            // ".png" gives "MyPic.png".
            name += extension;
            // Returns null when nothing is left, for example a name made only of dots and spaces
            // with an empty extension.
            name = name.trim().equals("") ? null : name.trim();
        }
        return name;
    }

    /**
     * 合并图片
     *
     * @param bitmaps     多张图片
     * @param orientation 拼接方向
     * @param space       图片间隔
     * @param resultSize  尺寸
     * @param radius      圆角半径
     */
    public static Bitmap concatBitmaps(Bitmap[] bitmaps, Orientation orientation, int space, int resultSize, int radius) {
        // Each element must be non-null, because its size is read directly.
        if (bitmaps == null || bitmaps.length == 0) {
            return null;
        }

        Bitmap resultBitmap;
        int length = bitmaps.length;

        // Negative spacing is treated as no gap.
        int space_between = Math.max(0, space);
        int[] widths = new int[length];
        int[] heights = new int[length];
        Paint roundCornersPaint = null;
        Rect destRect = new Rect();
        RectF rectF = new RectF();

        // 使用圆角画笔
        if (radius > 0) {
            // One DST_IN paint is built once and reused for every tile; with radius 0 it stays
            // null and no rounding pass is drawn.
            roundCornersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            roundCornersPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            roundCornersPaint.setColor(0xff000000);
        }

        // A null orientation makes the switch throw NullPointerException.
        switch (orientation) {
            case HORIZONTAL:
                int maxHeight = 0;
                int totalWidth = 0;

                for (int i = 0; i < length; i++) {
                    Bitmap bitmap = bitmaps[i];
                    int height = bitmap.getHeight();
                    if (height > maxHeight) {
                        maxHeight = height;
                    }
                    heights[i] = height;
                    int width = bitmap.getWidth();
                    totalWidth += width;
                    widths[i] = width;
                }

                // Here resultSize is the output height; zero or less keeps the tallest image's
                // height, which makes the scale 1.
                if (resultSize <= 0) {
                    resultSize = maxHeight;
                }
                // All images share one factor, so the tallest one fills resultSize exactly.
                float scale = (float) resultSize / maxHeight;
                // For 100x50 and 60x100 images with space 10 and resultSize 0, the scale is 1 and
                // the canvas is 170x100. With resultSize 50 the scale is 0.5 and the width is
                // (int)(80+10) = 90. Truncating each tile's width can leave a few transparent
                // pixels at the right.
                int resultW = (int) (totalWidth * scale + (length - 1) * space_between);
                // 创建新图片
                resultBitmap = Bitmap.createBitmap(resultW, resultSize, Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);

                destRect.left = 0;
                for (int i = 0; i < length; i++) {
                    Bitmap bitmap = bitmaps[i];
                    int scaledW = (int) (widths[i] * scale);
                    int scaledH = (int) (heights[i] * scale);

                    // Shorter images are centred vertically: the 100x50 tile at scale 1 gets top
                    // (100-50)/2 = 25.
                    destRect.top = (resultSize - scaledH) / 2;
                    destRect.bottom = destRect.top + scaledH;
                    destRect.right = destRect.left + scaledW;
                    canvas.drawBitmap(bitmap, null, destRect, null);

                    // The rounding pass runs right after its tile, over that tile's rectangle
                    // only.
                    if (radius > 0) {
                        rectF.set(destRect);
                        canvas.drawRoundRect(new RectF(destRect), radius, radius, roundCornersPaint);
                    }

                    // The next tile starts after this one plus the gap.
                    destRect.left = destRect.right + space_between;
                }

                break;
            case VERTICAL:
                int maxWidth = 0;
                int totalHeight = 0;

                for (int i = 0; i < length; i++) {
                    Bitmap bitmap = bitmaps[i];
                    int height = bitmap.getHeight();
                    totalHeight += height;
                    heights[i] = height;
                    int width = bitmap.getWidth();
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                    widths[i] = width;
                }

                // For vertical stacking resultSize is the output width; the widest image fills it
                // and narrower ones are centred horizontally.
                if (resultSize <= 0) {
                    resultSize = maxWidth;
                }
                float scaleV = (float) resultSize / maxWidth;
                // This uses the horizontal formula with the axes swapped.
                int resultH = (int) (totalHeight * scaleV + (length - 1) * space_between);
                // 创建新图片
                resultBitmap = Bitmap.createBitmap(resultSize, resultH, Config.ARGB_8888);

                Canvas canvasV = new Canvas(resultBitmap);

                destRect.top = 0;
                for (int i = 0; i < length; i++) {
                    Bitmap bitmap = bitmaps[i];
                    int scaledW = (int) (widths[i] * scaleV);
                    int scaledH = (int) (heights[i] * scaleV);

                    destRect.left = (resultSize - scaledW) / 2;
                    destRect.right = destRect.left + scaledW;
                    destRect.bottom = destRect.top + scaledH;

                    canvasV.drawBitmap(bitmap, null, destRect, null);

                    if (radius > 0) {
                        rectF.set(destRect);
                        canvasV.drawRoundRect(new RectF(destRect), radius, radius, roundCornersPaint);
                    }

                    destRect.top = destRect.bottom + space_between;
                }

                break;
            default:
                return null;
        }

        return resultBitmap;
    }

    enum Orientation {
        /**
         * 横向拼接
         */
        HORIZONTAL,
        /**
         * 纵向拼接
         */
        VERTICAL
    }

    /**
     * Row layouts by image count. The index is the number of images and each entry lists the
     * images per row from top to bottom, so 5 gives {2,3} and 7 gives {1,3,3}. Each entry sums to
     * its index.
     */
    static final int[][] LAYOUTS = {
            new int[]{}, new int[]{1}, new int[]{2}, new int[]{1, 2}, new int[]{2, 2}, new int[]{2, 3},
            new int[]{3, 3}, new int[]{1, 3, 3}, new int[]{2, 3, 3}, new int[]{3, 3, 3},
    };

    /**
     * 将图片等比缩放后居中绘制到指定宽高的画布中
     *
     * @param src             源图
     * @param width           目标宽
     * @param height          目标高
     * @param contentPadding  画布边距
     * @param backgroundColor 画布背景色
     * @return 填充目标view后生成的图片
     */
    public static Bitmap fitIntoSize(Bitmap src, int width, int height, int contentPadding, int backgroundColor) {
        // Negative padding is treated as zero.
        if (src == null || width <= 0 || height <= 0)
            return null;
        if (contentPadding < 0) {
            contentPadding = 0;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The background fills the whole target, including the padding and any bands left beside
        // the fitted image.
        canvas.drawColor(backgroundColor);

        int canvasWidth = width - 2 * contentPadding;
        int canvasHeight = height - 2 * contentPadding;
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Compares aspect ratios by cross-multiplying, with no division. It is true when the
        // source is relatively taller than the padded area, so the height limits the fit.
        if (bitmapHeight * canvasWidth > bitmapWidth * canvasHeight) {
            //以高为准
            int realWidth = canvasHeight * bitmapWidth / bitmapHeight;
            Rect rect = new Rect();
            // A 100x200 source in a 300x300 target with no padding gets realWidth 300*100/200 =
            // 150, spanning x 75 to 225. Centring on the full width matches centring in the padded
            // area because the padding is equal on both sides.
            rect.left = (width - realWidth) / 2;
            rect.right = rect.left + realWidth;
            rect.top = contentPadding;
            rect.bottom = rect.top + canvasHeight;
            canvas.drawBitmap(src, null, rect, paint);
        } else {
            //以宽为准
            int realHeight = canvasWidth * bitmapHeight / bitmapWidth;
            Rect rect = new Rect();
            rect.left = contentPadding;
            rect.right = rect.left + canvasWidth;
            // A 200x100 source in 300x300 gets realHeight 150, spanning y 75 to 225 across the
            // full padded width.
            rect.top = (height - realHeight) / 2;
            rect.bottom = rect.top + realHeight;
            canvas.drawBitmap(src, null, rect, paint);
        }

        return result;
    }

    /**
     * 将图片填充到群组图中
     *
     * @param bitmaps         按顺序排列的图片，最多取9张
     * @param viewSize        图片合成目标尺寸
     * @param horizontalSpace 图片间距比例，相对于单张图片尺寸
     * @param radiusRatio     圆角比例，相对于单张图片尺寸
     * @param contentPadding  内容边距
     * @param backgroundColor 画布背景色
     * @return 拼接好的图片
     */
    public static Bitmap createGridBitmap(Bitmap[] bitmaps, int viewSize, float horizontalSpace
            , float radiusRatio, int contentPadding, int backgroundColor) {
        Bitmap result = null;
        int max = 9; //目前图片群组是九宫格
        // bitmaps must be non-null, since its length is read before the try block; anything past
        // nine images is ignored.
        int length = Math.min(max, bitmaps.length);

        if (length == 0)
            return null;
        try {

            if (length != bitmaps.length) {
                Bitmap[] images = new Bitmap[length];
                System.arraycopy(bitmaps, 0, images, 0, length);
                bitmaps = images;
            }
            //一个最特殊
            if (length == 1) {
                // A single image comes back as an immutable ARGB_8888 copy, ignoring viewSize,
                // padding and background.
                return bitmaps[0].copy(Config.ARGB_8888, false);
            }

            //获取当前尺寸的布局
            int[] layout = LAYOUTS[length];
            int rowCount = layout.length;
            //获取最宽宽度的列数
            int columnCount = 0;
            for (int i = 0; i < rowCount; i++) {
                if (layout[i] > columnCount) {
                    columnCount = layout[i];
                }
            }
            // Cells are sized for the widest row but never fewer columns than rows, keeping the
            // grid square: 2 images ({2}) use 2 columns, and 7 ({1,3,3}) use 3.
            columnCount = Math.max(columnCount, rowCount);

            // Solves viewSize - 2*padding = n*perSize + (n-1)*perSize*horizontalSpace for perSize,
            // rounding up. With viewSize 200, padding 10, horizontalSpace 0.1 and 2 columns this
            // gives ceil(180/2.1) = 86, a gap of (int)8.6 = 8, and unCutWidth 2*86+8 = 180.
            int perSize = (int) Math.ceil(((float) viewSize - 2 * contentPadding) / (columnCount + (columnCount - 1) * horizontalSpace));
            int horizontalPixSpace = (int) (perSize * horizontalSpace);
            int verticalPixSpace = horizontalPixSpace;
            // The vertical join scales the widest row to this width and centres narrower rows.
            int unCutWidth = perSize * columnCount + horizontalPixSpace * (columnCount - 1);

            int start = 0;
            Bitmap[] rows = new Bitmap[rowCount];
            //布局横向拼接
            for (int i = 0; i < rowCount; i++) {
                int count = layout[i];
                Bitmap[] rowImages = new Bitmap[count];
                // Rows take consecutive images, so with 5 images the first row gets indices 0-1
                // and the second gets 2-4.
                System.arraycopy(bitmaps, start, rowImages, 0, count);
                start += count;
                // Each row is scaled so its tallest image is perSize high, with a corner radius of
                // perSize*radiusRatio.
                Bitmap row = concatBitmaps(rowImages, Orientation.HORIZONTAL, horizontalPixSpace,
                        perSize, (int) (perSize * radiusRatio));
                rows[i] = row;
            }

            //竖向拼接
            Bitmap merged = rows.length == 1 ? rows[0] : concatBitmaps(rows, Orientation.VERTICAL, verticalPixSpace, unCutWidth, 0);

            //回收
            if (merged != rows[0]) {
                // Once stacked, the row bitmaps are released. When merged is rows[0] (a single
                // row), it is released below instead.
                for (Bitmap bitmap : rows) {
                    bitmap.recycle();
                }
            }
            // fitIntoSize draws merged onto a new viewSize square, so merged can be recycled right
            // after.
            result = fitIntoSize(merged, viewSize, viewSize, contentPadding, backgroundColor);

            merged.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the first input image itself is returned, not a copy.
            return bitmaps != null && bitmaps.length >= 1 ? bitmaps[0] : null;
        }
        return result;
    }

    /**
     * 图片写到本地文件
     *
     * @param image    要存的图片
     * @param format   图片写为什么格式
     * @param quality  压缩质量
     * @param filename 图片存放路径
     */
    public static void saveBitmap(Bitmap image, CompressFormat format,
                                  int quality,
                                  String filename) {

        if (image == null)
            return;

        // 获取图片的二进制流，交给writeBytesToFile()来处理
        ByteArrayOutputStream biStream = null;

        // 把图像转换成字节数组
        biStream = new ByteArrayOutputStream();
        // Nothing is written if compress reports failure.
        if (image.compress(format, quality, biStream)) {
            byte[] bytes = biStream.toByteArray(); // 图片的真实字节码

            // 最重要的方法，两个参数，需要存的图片的字节码，图片存的真实路径
            writeBytesToFile(bytes, filename);
        }
        try {
            // The in-memory stream is closed whether or not compression succeeded.
            biStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent directories and then writes from the start of the file, not
     * appending, so earlier content is replaced. A null array or path does nothing, and I/O errors
     * are only printed.
     */
    public static void writeBytesToFile(byte[] bFile, String filename) {
        if (bFile == null || filename == null) return;

        FileOutputStream fileOuputStream = null;
        try {
            File file = new File(filename);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOuputStream = new FileOutputStream(filename);
            fileOuputStream.write(bFile); // 写文件的主要一句话，别的都是辅助
            fileOuputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when the write throws.
            if (fileOuputStream != null) {
                try {
                    fileOuputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理模糊
     *
     * @param src    源图片
     * @param radius 模糊范围
     */
    public static Bitmap blurBitmap(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap dest = src;
        try {
            Config destConfig;
            // Only ARGB_8888 and RGB_565 sources are blurred. Any other config, or any exception,
            // returns src itself rather than a copy.
            if (src.getConfig() == Config.ARGB_8888 || src.getConfig() == Config.RGB_565) {
                //可以处理的的色彩类型
                destConfig = src.getConfig();
                // The output is a mutable copy in the same config; src is passed as the input and
                // the copy as the target.
                Bitmap copy = src.copy(destConfig, true);
                TDBitmapUtils.blur(src.getConfig(), src, copy, radius);
                dest = copy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * 获取sampleSized的图片
     *
     * @param context
     * @param resId     R.drawable.xxxx
     * @param reqWidth  目标宽，<=0不进行缩放
     * @param reqHeight 目标高
     * @return 可能返回null
     */
    public static Bitmap decodeSampledBitmap(Context context, int resId, int reqWidth, int reqHeight) {
        // A non-positive requested width or height decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int widthSampleSize = width / reqWidth;
        int heightSampleSize = height / reqHeight;
        // Takes the smaller ratio so both decoded sides stay at least the requested size. A
        // 1000x800 resource with 300x300 requested gives 3 and 2, so the sample size is 2. A
        // resource smaller than requested yields 0, which is replaced by 1.
        int sampleSize = Math.min(widthSampleSize, heightSampleSize);
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        // Reset so the second pass decodes pixels.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

}
