/*
 * Stand-in for WearableListView of the wearable UI support library (not served by any registry). A
 * plain vertical scrolling list: the adapter's rows are stacked in a column, a tap on a row goes to
 * the ClickListener, and the row nearest the middle of the list is told it is centred
 * (OnCenterProximityListener). The real view is a snapping RecyclerView; this one does not snap.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class WearableListView extends ScrollView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick; the library's view calls it on a tap in the
         * empty region above the first row.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter {
        private WearableListView list;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (list != null) {
                list.populate();
            }
        }
    }

    private final LinearLayout column;
    private Adapter adapter;
    private ClickListener clickListener;
    private View centerView;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.list = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.list = this;
        }
        populate();
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    final void populate() {
        column.removeAllViews();
        centerView = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Every populate builds a new holder for each row and keeps none for reuse, unlike the
            // library's RecyclerView-based list, which recycles holders as rows scroll.
            final ViewHolder holder = adapter.onCreateViewHolder(column, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(holder);
                    }
                }
            });
            column.addView(holder.itemView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCenter();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateCenter();
    }

    /** Tells the row nearest the middle of the visible area that it is centred, and the one before it that it no longer is. */
    private void updateCenter() {
        int middle = getScrollY() + getHeight() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            int distance = Math.abs(child.getTop() + child.getHeight() / 2 - middle);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        if (nearest == centerView) {
            return;
        }
        if (centerView instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) centerView).onNonCenterPosition(false);
        }
        centerView = nearest;
        if (nearest instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) nearest).onCenterPosition(false);
        }
    }
}
