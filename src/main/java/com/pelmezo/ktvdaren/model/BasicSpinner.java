/*
 * Abstract adapter view that turns SpinnerAdapter items into child views. setAdapter and
 * setSelection set the next position and request a layout, onMeasure sizes the view from the
 * selected item and stores the measure specs, and the subclass's layoutChildren places the
 * children. Views taken off the screen are parked in RecycleBin under their adapter position, and
 * onMeasure parks the measured selected view there so the following layout can reuse it. A child
 * index maps to an adapter position through firstPosition plus screenChildrenUpdate.leftSize(),
 * and getSelectedView, recycleAllViews and pointToPosition all use that mapping.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Adapter view that builds its children from a SpinnerAdapter, measures itself from the selected
 * item and keeps removed children in a recycler keyed by adapter position. Subclasses place the
 * children in layoutChildren.
 */
public abstract class BasicSpinner extends BasicAdapterView<SpinnerAdapter> {
	/**
	 * -1 marks no selection, and pointToPosition also returns it when no child is hit.
	 */
	private static final int INVALID_POSITION = -1;

	SpinnerAdapter adapter;

	/** Measure specs of the last onMeasure, used to measure the children. */
	int heightMeasureSpec;
	int widthMeasureSpec;

	/** The position the next layout selects. */
	int nextSelectedPosition = INVALID_POSITION;

	/** Set while the subclass lays out its children; layout requests are then ignored. */
	boolean inLayout;
	private boolean blockLayoutRequests;

	final Rect spinnerPadding = new Rect();

	final RecycleBin recycler = new RecycleBin();

	private DataSetObserver dataSetObserver;
	private final Rect touchFrame = new Rect();

	public BasicSpinner(Context context) {
		super(context);
	}

	public BasicSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasicSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Drops the old adapter's children and selects the first item of the new one.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Unregistering first keeps the old adapter's change events from reaching this view after
		// it is replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
			handleEmptyAdapter();
		}

		this.adapter = adapter;

		if (adapter != null) {
			oldItemCount = itemCount;
			itemCount = adapter.getCount();
			refreshEmptyState();

			dataSetObserver = new AdapterDataObserver();
			adapter.registerDataSetObserver(dataSetObserver);

			// A non-empty adapter starts on item 0. An empty one gets -1, and the selection change
			// is reported right away.
			int position = itemCount > 0 ? 0 : INVALID_POSITION;
			setSelectedPositionInt(position);
			setNextSelectedPositionInt(position);
			if (itemCount == 0) {
				checkSelectionChanged();
			}
		} else {
			refreshEmptyState();
			handleEmptyAdapter();
			checkSelectionChanged();
		}
		setEnableOnLayout(true);
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		setNextSelectedPositionInt(position);
		setEnableOnLayout(true);
		requestLayout();
		invalidate();
	}

	@Override
	void setNextSelectedPositionInt(int position) {
		super.setNextSelectedPositionInt(position);
		nextSelectedPosition = position;
	}

	@Override
	public View getSelectedView() {
		// The child index is the selected position minus the first adapter position on screen;
		// e.g. selected 7, firstPosition 5 and leftSize 1 give child 1.
		if (itemCount > 0 && selectedPosition >= 0) {
			return getChildAt(selectedPosition - firstPosition - screenChildrenUpdate.leftSize());
		}
		return null;
	}

	/**
	 * The size is taken from the selected item plus the padding; the specs are kept for measuring
	 * the children during layout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		spinnerPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

		// Pending data changes sync the selection before the selected item is measured.
		if (dataChanged) {
			handleDataChanged();
		}

		int preferredHeight = 0;
		int preferredWidth = 0;
		boolean needsMeasuring = true;

		int selected = getSelectedItemPosition();
		if (selected >= 0 && adapter != null && selected < adapter.getCount()) {
			// A parked view for the selected position is reused, and the adapter builds a new one
			// only when none is parked.
			View view = recycler.getScrapView(selected);
			if (view == null) {
				view = adapter.getView(selected, null, this);
			}
			if (view != null) {
				// Kept for the layout that follows.
				recycler.addScrapView(selected, view);
				if (view.getLayoutParams() == null) {
					// Setting layout params can reach this view's requestLayout, and the flag
					// makes that request be ignored while measuring.
					blockLayoutRequests = true;
					view.setLayoutParams(generateDefaultLayoutParams());
					blockLayoutRequests = false;
				}
				measureChild(view, widthMeasureSpec, heightMeasureSpec);

				// E.g. a child 40 high with top and bottom padding of 5 each gives a preferred
				// height of 50.
				preferredHeight = getChildHeight(view) + spinnerPadding.top + spinnerPadding.bottom;
				preferredWidth = getChildWidth(view) + spinnerPadding.left + spinnerPadding.right;
				needsMeasuring = false;
			}
		}

		// Without a selected view the height is just the padding. The width takes the padding only
		// when unconstrained; otherwise it stays 0 and the minimum width and the spec decide it.
		if (needsMeasuring) {
			preferredHeight = spinnerPadding.top + spinnerPadding.bottom;
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				preferredWidth = spinnerPadding.left + spinnerPadding.right;
			}
		}

		// The suggested minimums act as a floor before resolveSize applies the parent's spec.
		preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
		preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

		setMeasuredDimension(resolveSize(preferredWidth, widthMeasureSpec),
				resolveSize(preferredHeight, heightMeasureSpec));
		// The specs are stored at the end of measuring, so layoutChildren can measure children
		// with the specs this view was given.
		this.heightMeasureSpec = heightMeasureSpec;
		this.widthMeasureSpec = widthMeasureSpec;
	}

	/**
	 * Subclasses can override these to size from something other than the measured size.
	 */
	int getChildHeight(View child) {
		return child.getMeasuredHeight();
	}

	int getChildWidth(View child) {
		return child.getMeasuredWidth();
	}

	@Override
	public void requestLayout() {
		// Requests are dropped while layout params are set in onMeasure or while the subclass lays
		// out, so those steps do not schedule another pass.
		if (!blockLayoutRequests && !inLayout) {
			super.requestLayout();
		}
	}

	/** Places the children; delta and animate are left to the subclass. */
	abstract void layoutChildren(int delta, boolean animate);

	void handleDataChanged() {
		syncSelectionToData();
	}

	/** Removes every child and clears the selection. */
	void handleEmptyAdapter() {
		// Clearing the data flags keeps a later onMeasure from syncing the selection to data that
		// is gone.
		dataChanged = false;
		syncPending = false;
		removeAllViewsInLayout();
		// Children are removed before the bin is cleared, so clear sees their parked copies as
		// detached and finishes them too.
		recycler.clear();
		setSelectedPositionInt(INVALID_POSITION);
		setNextSelectedPositionInt(INVALID_POSITION);
		invalidate();
	}

	/** Puts every child in the recycler under its adapter position. */
	void recycleAllViews() {
		int childCount = getChildCount();
		// Child i maps to adapter position first + leftSize + i; e.g. with 5 and 1, children 0 to
		// 2 go under 6, 7 and 8.
		int position = firstPosition + screenChildrenUpdate.leftSize();
		for (int i = 0; i < childCount; i++) {
			recycler.addScrapView(position + i, getChildAt(i));
		}
	}

	/** Reports the selection when it differs from the one reported last. */
	void checkSelectionChanged() {
		// Both position and item id are compared, so a new id at the same position is reported
		// too. Storing the reported values keeps the same selection from being reported twice.
		if (syncedPosition != lastNotifiedPosition || syncedItemId != lastNotifiedItemId) {
			selectionChanged();
			lastNotifiedPosition = syncedPosition;
			lastNotifiedItemId = syncedItemId;
		}
	}

	void selectionChanged() {
		dispatchSelectionChanged();
	}

	/** Tells the listener which slot of the selected item is in the middle. */
	void notifySelectedItem() {
		fireOnChildrenSelected();
	}

	/**
	 * Returns the adapter position of the child under the point, or -1.
	 */
	public int pointToPosition(int x, int y) {
		// Children are tried from the last one down, so where children overlap the one drawn on
		// top wins; children that are not visible are skipped.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(touchFrame);
				if (touchFrame.contains(x, y)) {
					return firstPosition + screenChildrenUpdate.leftSize() + i;
				}
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * Children taken off the screen, by adapter position, until the next layout reuses or drops
	 * them.
	 */
	class RecycleBin {
		/**
		 * The array keeps one view per position, so adding a view for a position that is already
		 * taken replaces the earlier view.
		 */
		private final SparseArray<View> scrapHeap = new SparseArray<View>();

		void addScrapView(int position, View v) {
			scrapHeap.put(position, v);
		}

		View getScrapView(int position) {
			// A view is handed out only once: taking it removes it from the heap, so two layouts
			// cannot attach the same view.
			View result = scrapHeap.get(position);
			if (result != null) {
				scrapHeap.delete(position);
			}
			return result;
		}

		void clear() {
			int count = scrapHeap.size();
			for (int i = 0; i < count; i++) {
				View view = scrapHeap.valueAt(i);
				// Only views without a parent are finished with removeDetachedView; views that are
				// still attached are just forgotten.
				if (view != null && view.getParent() == null) {
					removeDetachedView(view, true);
				}
			}
			scrapHeap.clear();
		}
	}
}
