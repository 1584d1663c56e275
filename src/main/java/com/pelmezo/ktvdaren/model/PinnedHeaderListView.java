package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * A list view that draws a pinned header view on top of its rows. The adapter
 * tells which state the header is in for the first visible position, and the
 * header is laid out and drawn accordingly in dispatchDraw().
 */
public class PinnedHeaderListView extends PullnReleaseListView {

    /**
     * Define the contract that is used between this view and it's adapter
     */
    public static interface HeaderPositionProvider {
        /**
         * Given the list position, return the header state:
         * 0 gone, 1 visible, 2 pushed up.
         */
        public int getHeaderState(int id);

        /**
         * Configure the header for the given position.
         */
        public void configureHeaderView(View view, int id, int alpha);

        /** The top offset the pinned header is aligned to */
        public int getTopX();
    }

    /** The header view that is mirrored at the top of the list */
    private View           headerView;

    /** The width and height measurements of the header view */
    private int            headerWidth, headerHeight;

    /** The visibility of the pinned header view */
    private boolean        headerVisible;

    /** The list adapter we have attached */
    private HeaderPositionProvider pinnedAdapter;

    /**
     * These are the constructors we need to provide ...oddly they aren't
     * inherited.
     *
     * @param context
     * @param attrs
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the headers view explicitly.
     *
     * @param view
     */
    public void setPinnedHeaderView(View view) {
        headerView = view;

        // Disable vertical fading when the pinned header is present
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * A mirror for headerView
     *
     * @return headerView
     */
    public View getmHeaderView() {
        return headerView;
    }

    /**
     * A setter to supply headerView
     *
     * @param headerView
     *            the headerView to set
     */
    public void setmHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * A mirror for headerWidth
     *
     * @return headerWidth
     */
    public int getmHeaderViewWidth() {
        return headerWidth;
    }

    /**
     * A setter to supply headerWidth
     *
     * @param headerWidth
     *            the headerWidth to set
     */
    public void setmHeaderViewWidth(int headerWidth) {
        this.headerWidth = headerWidth;
    }

    /**
     * A mirror for headerHieght
     *
     * @return headerHeight
     */
    public int getmHeaderViewHeight() {
        return headerHeight;
    }

    /**
     * A setter to supply headerHeight
     *
     * @param headerHeight
     *            the headerHight to set
     */
    public void setmHeaderViewHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * A getter to supply systemMenuBarHeight height
     *
     * @return
     */
    public int getmSystemMenuBarHeight() {
        return systemMenuBarHeight;
    }

    /**
     * A setter to supply systemMenuBarHeight height
     *
     * @param systemMenuBarHeight
     */
    public void setmSystemMenuBarHeight(int systemMenuBarHeight) {
        this.systemMenuBarHeight = systemMenuBarHeight;
    }

    /**
     * We need access to the adapter to figure out position of the header
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException unless the adapter implements HeaderPositionProvider.
        // updateHeaderPosition also needs this to have been set before a header view is used.
        pinnedAdapter = (HeaderPositionProvider) adapter;
    }

    /** Height subtracted from screen positions for the system menu bar */
    private int systemMenuBarHeight = 38;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            // Measurement pass allows the header to size itself appropriately.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (headerView != null) {
            // Layout here will adjust the header as needed
            headerView.layout(0, 0, headerWidth, headerHeight);
            // The header is re-placed on every layout so that it follows the current first visible
            // row.
            updateHeaderPosition(getFirstVisiblePosition());
        }
    }

    /**
     * Adjust the pinned header to show our header at the correct location based
     * on the list data state.
     *
     * @param firstVisiblePosition
     */
    public void updateHeaderPosition(int firstVisiblePosition) {
        if (headerView != null) {
            // Header states from the adapter: 0 hides it, 1 pins it at the top line, 2 pushes it
            // up under the row that crosses that line.
            switch (pinnedAdapter.getHeaderState(firstVisiblePosition)) {
            case 0:// 不显示
                Logger2.debug("View", "%%%%%%%%%%%%%% view gone");

                headerVisible = false;
                break;

            case 1: // 中间,加个悬停效果
                Logger2.debug("View", "%%%%%%%%%%%% view visable = "+pinnedAdapter.getTopX());

                int[] pinnedListLocation = new int[2];
                this.getLocationOnScreen(pinnedListLocation);
                int pinnedHeaderY;
                // If the list top already sits below getTopX, the header stays at 0. Otherwise it
                // is moved down by the gap. For example, topX 100, screen y 90 and bar 38 give 100
                // - 90 + 38 = 48.
                if (pinnedListLocation[1] - systemMenuBarHeight > pinnedAdapter.getTopX() ) {
                    Logger2.debug("View", "惯性移动 = "+pinnedListLocation[1]+"    topX = "+pinnedAdapter.getTopX());

                    pinnedHeaderY = 0;
                }else{
                    pinnedHeaderY = pinnedAdapter.getTopX() - pinnedListLocation[1] + systemMenuBarHeight;
                }


                pinnedAdapter.configureHeaderView(headerView, firstVisiblePosition,255);
                headerView.layout(0, pinnedHeaderY, headerWidth, headerHeight + pinnedHeaderY);
                headerVisible = true;
                break;

            case 2:  // 滑动的时候
                Logger2.debug("View", " %%%%%%%%%%%%%%%%%%%%  view up "+ "顶部menu彩条的位置 = "+pinnedAdapter.getTopX());

                int[] childLocation = new int[2];
                int rightTop = 0;
                // This finds the first child row that spans the getTopX line. rightTop is that
                // row's bottom, or 0 when no row spans it.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getLocationOnScreen(childLocation);
                    if (childLocation[1] - systemMenuBarHeight <= pinnedAdapter.getTopX() && childLocation[1] - systemMenuBarHeight + child.getHeight() >= pinnedAdapter.getTopX()) {
                        rightTop = childLocation[1] - systemMenuBarHeight + child.getHeight();  // bottom
                        Logger2.debug("View", "localtion[1] = "+childLocation[1]+"    getHeight()"+child.getHeight());
                        break;
                    }
                }
                
                int headerY;
                int headerHeight = headerView.getHeight();
                // While the row bottom is within one header height of the line, the header is
                // shifted up by the overlap, a negative headerY. Once the row is far enough down,
                // the shift is 0.
                if (rightTop < pinnedAdapter.getTopX() + headerHeight) {
                    /** 顶部彩色条代表的0坐标 */
                    headerY = rightTop - headerHeight - pinnedAdapter.getTopX();
                    Logger2.debug("View", "y = "+headerY+"   bottom = "+rightTop+"   headerHeight = "+headerHeight+"    TopX() = "+pinnedAdapter.getTopX());
                } else {
                    headerY = 0;
                    Logger2.debug("View", "yelse = "+headerY);
                }
                pinnedAdapter.configureHeaderView(headerView, firstVisiblePosition, 255);

                int[] pushedListLocation = new int[2];
                this.getLocationOnScreen(pushedListLocation);
                Logger2.debug("View", "layout = "+headerY+"    loacltion = "+pushedListLocation[1]+"   topY = "+(headerY + pinnedAdapter.getTopX() - pushedListLocation[1] + systemMenuBarHeight));
                // The top uses the header's current height, but the bottom uses the measured field
                // this.headerHeight. The shadowing local variable gives these two different names
                // for the same idea.
                headerView.layout(0, headerY + pinnedAdapter.getTopX() - pushedListLocation[1] + systemMenuBarHeight, headerWidth, headerY + this.headerHeight + pinnedAdapter.getTopX()- pushedListLocation[1] + systemMenuBarHeight);
                headerVisible = true;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Draw the header view on top of the list rows
        if (headerVisible) {
            // The header is drawn after the rows so that it paints on top of them.
            drawChild(canvas, headerView,getDrawingTime());
        }
    }
}
