/*
 * Row view for an event. setItem fills the texts, starts loading the poster with a default banner
 * and stores the poster's two size numbers. onMeasure then sets the poster height so its
 * width-to-height ratio matches those numbers before the row itself is measured.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.FeedItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the event list: poster, title, period and description. The poster keeps the aspect
 * ratio that the event gives for its image.
 */
public class EventItemView extends LinearLayout {

    private BaseImageView posterImage;
    private TextView titleText;
    private TextView timeText;
    private TextView descText;

    private int posterWidth;
    private int posterHeight;

    public EventItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        posterImage = (BaseImageView) findViewById(R.id.event_item_poster);
        titleText = (TextView) findViewById(R.id.event_item_title);
        timeText = (TextView) findViewById(R.id.event_item_time);
        descText = (TextView) findViewById(R.id.event_item_desc);
    }

    public void setItem(FeedItem item) {
        if (item == null) {
            return;
        }
        titleText.setText(item.getTitle());
        descText.setText(item.getUrl());
        timeText.setText(formatPeriod(item.getStartTime(), item.getEndTime()));
        // The image size is given as width*height, read into views and like count.
        posterWidth = item.getViews();
        posterHeight = item.getLikeCount();
        posterImage.loadUrlWithResource(item.getContent(), R.drawable.banner_view_default);
        // The new poster numbers take effect only in the next measure pass, which this call
        // requests.
        requestLayout();
    }

    /** Start and end as dates; an unknown time (-1) is left out. */
    private static String formatPeriod(long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        StringBuilder sb = new StringBuilder();
        // Only positive times are shown, so 0 and -1 both drop that part; a period with only an
        // end starts with the ' - ' separator.
        if (start > 0) {
            sb.append(format.format(new Date(start)));
        }
        if (end > 0) {
            sb.append(" - ").append(format.format(new Date(end)));
            // An end time that has already passed gets the ended mark appended.
            if (end < System.currentTimeMillis()) {
                sb.append("  已结束");
            }
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // All three values must be positive, which also keeps the division away from zero;
        // otherwise the poster keeps its layout height.
        if (posterWidth > 0 && posterHeight > 0 && width > 0) {
            ViewGroup.LayoutParams lp = posterImage.getLayoutParams();
            // E.g. a 720 by 300 image on a row 1080 wide gives 1080 * 300 / 720 = 450; multiplying
            // first keeps integer division from losing more.
            int height = width * posterHeight / posterWidth;
            // The params are written only when the height changes, so an unchanged measure does
            // not request a new layout.
            if (lp.height != height) {
                lp.height = height;
                posterImage.setLayoutParams(lp);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
