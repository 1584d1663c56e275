/*
 * A row of dot ImageViews that marks the current page with a light image and the other pages with
 * a dim one. setPageCount grows or shrinks the children to match the count, and setCurPosition
 * maps any position, negative ones included, onto a page; both then restyle the dots. With fewer
 * than two pages, the dots are hidden.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;

public class PageIndicator extends LinearLayout {

    /**
     * Mirrors the number of child dots; setPageCount keeps the two equal.
     */
    private int pageCount;
    private int curPosition;

    public PageIndicator(Context context) {
        super(context);
    }

    public void setPageCount(int count) {
        int increaseCount = count - pageCount;
        int separator = getResources().getDimensionPixelSize(R.dimen.banner_page_indicator_distance);
        // New dots are appended after the existing ones, and each one except the first gets the
        // banner spacing as its left margin. Removal runs from the last child down, so earlier
        // dots keep their indexes.
        if (increaseCount > 0) {
            for (int i = pageCount; i < count; ++i) {
                ImageView buttonView = new ImageView(getContext());
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                buttonParams.leftMargin = (i == 0 ? 0 : separator);
                buttonView.setLayoutParams(buttonParams);
                this.addView(buttonView);
            }
        } else {
            for (int i = pageCount - 1; i > count - 1; --i) {
                this.removeViewAt(i);
            }
        }
        pageCount = count;

        if (pageCount < 2) {
            for (int i = 0; i < pageCount; ++i) {
                this.getChildAt(i).setVisibility(INVISIBLE);
            }
        } else {
            for (int i = 0; i < pageCount; ++i) {
                ImageView buttonView = (ImageView) getChildAt(i);
                buttonView.setVisibility(VISIBLE);
                if (i == curPosition) {
                    buttonView.setImageResource(R.drawable.page_indicator_default_light);
                } else {
                    buttonView.setImageResource(R.drawable.page_indicator_default_dim);
                }
            }
        }
    }

    public void setCurPosition(int position) {
        // Wraps the position into 0..pageCount-1 even when it is negative: with 4 pages, 6 gives 2
        // and -1 gives ((-1 % 4) + 4) % 4 = 3. With no pages the raw value is kept, and the clamp
        // then forces 0.
        int index = pageCount > 0 ? ((position % pageCount) + pageCount) % pageCount : position;
        curPosition = Math.max(Math.min(index, pageCount - 1), 0);

        if (pageCount < 2) {
            for (int i = 0; i < pageCount; ++i) {
                this.getChildAt(i).setVisibility(INVISIBLE);
            }
        } else {
            for (int i = 0; i < pageCount; ++i) {
                ImageView child = (ImageView) getChildAt(i);
                child.setVisibility(VISIBLE);
                if (i == curPosition) {
                    child.setImageResource(R.drawable.page_indicator_default_light);
                } else {
                    child.setImageResource(R.drawable.page_indicator_default_dim);
                }
            }
        }
    }

}
