/*
 * Shows one shop event with two images whose heights follow their widths. setItem writes the texts
 * and, for each image, stores a width and height pair as a view tag before starting its load.
 * onMeasure reads those tags and resizes each image's layout params before the normal measure.
 * When no size came with the event, onImageLoaded takes the loaded bitmap's size instead. The
 * ImageViewTarget callbacks are built with this view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.SongMeta;
import com.pelmezo.ktvdarenlib.network.ImageViewTarget;

/**
 * One event of a KTV shop: title, period, the event image and the rules image. Each image keeps
 * the width-to-height ratio that the event gives for it.
 */
public class KtvshopEventsItemView extends LinearLayout {

    /**
     * Package-visible image views, set only in onFinishInflate.
     */
    BaseImageView firstImage;
    BaseImageView secondImage;
    private TextView titleText;
    private TextView timeText;

    public KtvshopEventsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.ktvshop_events_item_title);
        timeText = (TextView) findViewById(R.id.ktvshop_events_item_time);
        firstImage = (BaseImageView) findViewById(R.id.ktvshop_events_item_image1);
        secondImage = (BaseImageView) findViewById(R.id.ktvshop_events_item_image2);
    }

    public void setItem(SongMeta item) {
        if (item == null) {
            return;
        }
        titleText.setText(item.getTitle());
        // Shown as format, a dash, then bitrate, e.g. "A - B".
        timeText.setText(item.getFormat() + " - " + item.getBitrate());
        // A null base becomes empty, so each path is used as given.
        String base = item.getUrl() == null ? "" : item.getUrl();
        // Event image: album holds its path, disc and track numbers its width and height.
        setRatio(firstImage, item.getDiscNo(), item.getTrackNo());
        // Ratio first, then load, so the image already has its height while the picture arrives.
        firstImage.loadUrlWithTarget(base + item.getAlbum(), new ImageViewTarget(firstImage,
                R.drawable.banner_view_default, new KtvshopEventsFirstImageCallback(this)));
        // Rules image: genre holds its path, duration and year its width and height.
        setRatio(secondImage, item.getDuration(), item.getYear());
        secondImage.loadUrlWithTarget(base + item.getGenre(), new ImageViewTarget(secondImage,
                R.drawable.banner_view_default, new KtvshopEventsSecondImageCallback(this)));
    }

    /** Records the image's width and height; the height follows at the next measure. */
    private void setRatio(ImageView image, int width, int height) {
        // The tag keeps an int[] {width, height} only when both are positive; otherwise null,
        // which tells fitHeight and onImageLoaded that no size is known.
        image.setTag(R.id.ktvshop_events_item_ratio, width > 0 && height > 0 ? new int[] { width, height } : null);
        // The new size takes effect only through onMeasure, so a layout pass is requested.
        requestLayout();
    }

    /** A placeholder takes the place of an image without a size: its own ratio is used. */
    void onImageLoaded(ImageView image, Bitmap bitmap) {
        // A size given by the event is never overwritten by the bitmap's own size.
        if (bitmap != null && image.getTag(R.id.ktvshop_events_item_ratio) == null) {
            setRatio(image, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The images get the width inside this row's left and right padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        fitHeight(firstImage, width);
        fitHeight(secondImage, width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static void fitHeight(ImageView image, int width) {
        int[] ratio = (int[]) image.getTag(R.id.ktvshop_events_item_ratio);
        // No stored size, or no width yet, leaves the height the layout gave.
        if (ratio == null || width <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        // Multiplies before dividing so the integer division loses less: width 600 with {300, 150}
        // gives 600 * 150 / 300 = 300 px.
        int height = width * ratio[1] / ratio[0];
        // The layout params are set only when the height changes, so steady measures don't start
        // another layout.
        if (lp.height != height) {
            lp.height = height;
            image.setLayoutParams(lp);
        }
    }
}
