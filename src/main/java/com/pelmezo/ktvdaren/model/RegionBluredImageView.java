/*
 * An image view that draws a blurred copy of its bitmap only inside the rectangle of a sibling
 * mask view, so the area under that sibling looks frosted while the rest stays sharp. When a
 * bitmap arrives for a new url, `setImageBitmap` loads the blurred copy from a disk cache keyed by
 * that url, or blurs the bitmap itself and writes the result there. `onDraw` clips to the mask's
 * frame and lazily builds a matrix that mirrors the view's scale type. It then paints the blurred
 * drawable with the same bounds as the sharp one so the two line up. The blur is drawn only while
 * region blur is enabled and a mask view has been set.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

import java.io.File;

public class RegionBluredImageView extends BaseImageView {

    /**
     * Blurred copy of the current bitmap, or null when none could be loaded or made; `onDraw`
     * skips the blur pass while this is null.
     */
    private Drawable blurredDrawable;
    private View maskView;
    private Rect clipRect;
    private Matrix imageMatrix;
    /**
     * Url of the bitmap currently shown, used to skip repeated sets of the same image.
     */
    private String lastUrl;
    private boolean regionBlurEnabled = true;
    private File cacheDir = StoragePaths.bluredImgsDir;
    /**
     * False after each new bitmap, so the next `onDraw` rebuilds `imageMatrix` from the current
     * drawable and view size.
     */
    private boolean matrixReady;

    public RegionBluredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Read only when a bitmap is set and when drawing. Turning it off also skips the disk lookup
     * and the blur for bitmaps set afterwards.
     */
    public void setRegionBlurEnabled(boolean enabled) {
        regionBlurEnabled = enabled;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // With no url, or when the same url's bitmap is already the shown drawable, the method
        // only invalidates and returns, so no blur work is repeated.
        String url = getUrl();
        if (url == null || (url.equals(lastUrl) && getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) getDrawable()).getBitmap() == bitmap)) {
            invalidate();
            return;
        }
        // Cleared before the new drawable is installed so that `onDraw` recomputes the transform
        // for it.
        matrixReady = false;
        super.setImageBitmap(bitmap);
        if (bitmap == null) {
            blurredDrawable = null;
            lastUrl = null;
            invalidate();
        } else {
            lastUrl = url;
            // drop the previous image's blur so it is not drawn over the new one
            blurredDrawable = null;
            // The file name is the url's disk-cache key plus a suffix, so a given url always maps
            // to the same blurred file within one cache directory.
            String diskPath = cacheDir + "/" + com.android.volley.toolbox.DiskCache.getKey(url) + "_blured";
            Bitmap b = regionBlurEnabled ? BitmapFactory.decodeFile(diskPath) : null;
            if (b != null) {
                blurredDrawable = new BitmapDrawable(getResources(), b);
            }
            // On a disk miss the blur is computed here, on the calling thread. The result is saved
            // as a full-quality JPEG so later loads of the same url can skip blurring.
            if (regionBlurEnabled && blurredDrawable == null) {
                Bitmap blurredBmp = BitmapUtils.blurBitmap(bitmap, 15);
                if (blurredBmp != null) {
                    blurredDrawable = new BitmapDrawable(getResources(), blurredBmp);
                    if (diskPath != null) {
                        BitmapUtils.saveBitmap(blurredBmp, Bitmap.CompressFormat.JPEG, 100,
                                diskPath);
                    }
                }
            }
            invalidate();
        }
    }

    /**
     * The mask's frame, shifted into this view's coordinates, is used as the clip rectangle in
     * this view's canvas, which requires both to share a parent.
     */
    public void setMaskView(View v) {
        // A detached mask, whose parent is null, is rejected as well as a mask under a different
        // container.
        ViewParent container = v.getParent();
        if (container == null || container != getParent()) {
            throw new IllegalArgumentException(
                    "maskView must be a sibling view of the image view to which it is set");
        }
        maskView = v;
    }

    /**
     * Rebuilds the transform `ImageView` applies for the current scale type, so the blurred copy
     * lands where the sharp image is drawn; a null `imageMatrix` means draw untransformed. It
     * returns early for non-bitmap drawables, which leaves `matrixReady` false.
     */
    private void updateMatrix() {
        Drawable d = getDrawable();
        if (d == null || !(d instanceof BitmapDrawable)) {
            return;
        }

        final int dwidth = d.getIntrinsicWidth();
        final int dheight = d.getIntrinsicHeight();
        final int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A negative intrinsic size means the drawable has none, and an axis with no intrinsic
        // size counts as fitting.
        final boolean fits = (dwidth < 0 || vwidth == dwidth) && (dheight < 0 || vheight == dheight);

        Matrix currentMatrix = new Matrix();
        ImageView.ScaleType scaleType = getScaleType();
        if (ImageView.ScaleType.MATRIX == scaleType) {
            if (currentMatrix.isIdentity()) {
                imageMatrix = null;
            } else {
                imageMatrix = currentMatrix;
            }
        } else if (fits) {
            // The bitmap fits exactly, no transform needed.
            imageMatrix = null;
        } else if (ImageView.ScaleType.CENTER == scaleType) {
            // Center bitmap in view, no scaling.
            imageMatrix = currentMatrix;
            imageMatrix.setTranslate((int) ((vwidth - dwidth) * 0.5f + 0.5f), (int) ((vheight - dheight) * 0.5f + 0.5f));
        } else if (ImageView.ScaleType.CENTER_CROP == scaleType) {
            imageMatrix = currentMatrix;
            float scale;
            float dx = 0, dy = 0;
            // Scales by the axis that must grow most to cover the view. For a 200x100 bitmap in a
            // 100x100 view, 20000 > 10000 gives scale 1 and dx -50, rounded to -49.
            if (dwidth * vheight > vwidth * dheight) {
                scale = (float) vheight / (float) dheight;
                dx = (vwidth - dwidth * scale) * 0.5f;
            } else {
                scale = (float) vwidth / (float) dwidth;
                dy = (vheight - dheight * scale) * 0.5f;
            }
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        } else if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
            imageMatrix = currentMatrix;
            float scale;
            float dx;
            float dy;

            if (dwidth <= vwidth && dheight <= vheight) {
                scale = 1.0f;
            } else {
                // Shrinks only when the bitmap is larger than the view. For 400x200 in 100x100:
                // scale min(0.25, 0.5) = 0.25, dx 0, dy 25.
                scale = Math.min((float) vwidth / (float) dwidth, (float) vheight / (float) dheight);
            }

            dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
            dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);

            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(dx, dy);
        } else {
            RectF mTempSrc = new RectF();
            RectF mTempDst = new RectF();
            mTempSrc.set(0, 0, dwidth, dheight);
            mTempDst.set(0, 0, vwidth, vheight);
            imageMatrix = currentMatrix;
            // The remaining scale types map through `toScaleToFit`. For example, `FIT_CENTER`
            // draws a 200x100 bitmap in a 100x100 view at scale 0.5, leaving 25 pixels above and
            // below.
            imageMatrix.setRectToRect(mTempSrc, mTempDst, toScaleToFit(scaleType));
        }
        matrixReady = true;
    }

    /**
     * Any scale type without a `FIT_` counterpart maps to `FILL`.
     */
    private static Matrix.ScaleToFit toScaleToFit(ImageView.ScaleType scaleType) {
        Matrix.ScaleToFit stf;
        switch (scaleType) {
        case FIT_XY:
            stf = Matrix.ScaleToFit.FILL;
            break;
        case FIT_CENTER:
            stf = Matrix.ScaleToFit.CENTER;
            break;
        case FIT_START:
            stf = Matrix.ScaleToFit.START;
            break;
        case FIT_END:
            stf = Matrix.ScaleToFit.END;
            break;
        default:
            stf = Matrix.ScaleToFit.FILL;
            break;
        }
        return stf;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (!regionBlurEnabled || blurredDrawable == null || drawable == null) {
            return;
        }
        if (maskView != null) {
            final int originRestoreCount = canvas.save();
            if (clipRect == null) {
                clipRect = new Rect();
            }
            // The mask's edges are in the shared parent's coordinates. Subtracting this view's
            // left and top moves them into this canvas; for example, mask left 40 and view left 10
            // give a clip left of 30.
            clipRect.left = maskView.getLeft() - getLeft();
            clipRect.right = maskView.getRight() - getLeft();
            clipRect.top = maskView.getTop() - getTop();
            clipRect.bottom = maskView.getBottom() - getTop();
            canvas.clipRect(clipRect);
            if (!matrixReady) {
                updateMatrix();
            }
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            // Reusing the sharp drawable's bounds under the same matrix keeps the blurred copy
            // aligned with it.
            blurredDrawable.setBounds(drawable.copyBounds());
            blurredDrawable.draw(canvas);
            // Restoring drops both the clip and the matrix, so later drawing on this canvas is
            // unaffected.
            canvas.restoreToCount(originRestoreCount);
        }
    }

    /**
     * Image loads aimed at this view go through a `RegionBlurListener` built with this view and
     * the placeholder.
     */
    @Override
    public com.android.volley.toolbox.ImageLoader.ImageListener drawableTarget(Drawable placeHolder) {
        return new RegionBlurListener(this, placeHolder);
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Affects only bitmaps set afterwards; the blurred drawable already in place is kept.
     */
    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
