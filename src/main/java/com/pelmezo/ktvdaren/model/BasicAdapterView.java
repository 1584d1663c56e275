/*
 * Abstract view group backed by an adapter that tracks the item count and the selected position
 * with its item id, and notifies click, long-click and selection listeners. Subclasses supply the
 * adapter, the selection and the child layout. The inner data observer reacts to adapter changes:
 * it updates the counts, remembers an anchor item and requests layout, after which
 * syncSelectionToData can relocate the selection by searching outward for the anchor's id.
 * Children cannot be added or removed through the public ViewGroup methods. A SlotQueue of left
 * and right child positions shifts the mapping between child indexes and adapter positions, and
 * the empty view and focusability follow whether the adapter has items.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;
import com.pelmezo.ktvdarenlib.util.Logger2;

public abstract class BasicAdapterView<T extends Adapter> extends ViewGroup {
	/**
	 * Sentinel for no position; selection fields start at this value and are reset to it when the
	 * data is invalidated.
	 */
	private static final int INVALID_POSITION = -1;

	/**
	 * Sentinel for no item id; getItemIdAt returns it without an adapter or for a negative
	 * position, and findSyncPosition fails at once when the anchor id equals it.
	 */
	private static final long INVALID_ROW_ID = Long.MIN_VALUE;

	private String logTag = "BasicAdapterViewLOG";

	/**
	 * The first position to appear in the left of the view.
	 */
	@ViewDebug.ExportedProperty
	int firstPosition = 0;

	/**
	 * Top of the anchor child when the anchor was remembered
	 */
	int firstChildTop;

	/**
	 * Set when the adapter data has changed.
	 */
	boolean dataChanged;

	/**
	 * The item count from the last time we handled a data change.
	 */
	int oldItemCount;

	/**
	 * The number of items in the current adapter.
	 */

	@ViewDebug.ExportedProperty
	int itemCount;

	/**
	 * When set to true, the layout should be re-rendered
	 */
	private boolean layoutEnabled = true;

	/**
	 * Set when the selection should be synced to the remembered anchor on the
	 * next data change.
	 */
	boolean syncPending = false;

	/**
	 * When set, selection events are posted instead of fired directly
	 */
	boolean suppressNotify = false;

	/**
	 * Position reported by getSelectedItemPosition; set by setNextSelectedPositionInt and used as
	 * the fallback selection in syncSelectionToData.
	 */
	@ViewDebug.ExportedProperty
	int selectedPosition = INVALID_POSITION;

	/**
	 * Adapter id of selectedPosition, looked up through getItemIdAt.
	 */
	long selectedItemId = INVALID_ROW_ID;

	/**
	 * Set by setSelectedPositionInt; notifySelectionIfChanged compares this pair, not
	 * selectedPosition, with the last notified values, and rememberAnchor uses it to find the
	 * anchor child.
	 */
	@ViewDebug.ExportedProperty
	int syncedPosition = INVALID_POSITION;

	/**
	 * Adapter id of syncedPosition.
	 */
	long syncedItemId = INVALID_ROW_ID;

	/** Item id last notified to the selection listener */
	long lastNotifiedItemId = INVALID_ROW_ID;

	/**
	 * Position last notified to the selection listener
	 */
	int lastNotifiedPosition = INVALID_POSITION;

	/**
	 * How long findSyncPosition may search for the anchor item id.
	 */
	private static final int SYNC_MAX_DURATION_MILLIS = 100;

	/**
	 * Position where findSyncPosition starts its search; it is clamped there to the item range.
	 */
	int anchorPosition;

	/**
	 * Item id that findSyncPosition looks for; INVALID_ROW_ID makes the search fail at once.
	 */
	long anchorItemId = INVALID_ROW_ID;

	/**
	 * Copy of viewHeight taken when an anchor is remembered.
	 */
	long savedViewHeight;

	/**
	 * 0 when the anchor is the synced position, 1 when it is the first child
	 */
	int anchorType;

	/**
	 * Height recorded on each onLayout call.
	 */
	private int viewHeight;

	/**
	 * Like suppressNotify, this sends dispatchSelectionChanged through the posted notifier instead
	 * of firing the listener directly.
	 */
	boolean pendingNotify = false;
	OnItemClickListener onItemClickListener;

	OnItemLongClickListener onItemLongClickListener;

	OnItemSelectedListener onItemSelectedListener;

	/**
	 * Left and right slot queues; the size of the left queue is added to child indexes in the
	 * position math.
	 */
	final SlotQueue screenChildrenUpdate = new SlotQueue();

	private SelectionNotifier selectionNotifier;

	/**
	 * Focusable value the caller asked for; refreshEmptyState reapplies it once the adapter's
	 * empty state is known.
	 */
	private boolean focusableState;

	private boolean focusableInTouch;

	/**
	 * Shown in place of this view while the adapter is null or empty.
	 */
	private View emptyView;

	public BasicAdapterView(Context context) {
		super(context);
		layoutEnabled = true;
	}

	public BasicAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutEnabled = true;
	}

	public BasicAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layoutEnabled = true;
	}

	public boolean isLayoutEnabled() {
		return layoutEnabled;
	}

	/**
	 * Only stores the flag; the data observer sets it back to true on every change or
	 * invalidation.
	 */
	public void setEnableOnLayout(boolean enable) {
		layoutEnabled = enable;
	}

	public interface OnItemClickListener {

		void onItemClick(BasicAdapterView<?> parent, View view, int position, long id);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public final OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/**
	 * Plays the click sound and then calls the listener; without a listener it returns false so
	 * the caller can treat the click as unhandled.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(BasicAdapterView<?> parent, View view, int position, long id);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		// A long-click listener would never be reached if the view ignored long presses, so
		// long-clicking is switched on first.
		if (!isLongClickable()) {
			setLongClickable(true);
		}
		onItemLongClickListener = listener;
	}

	public final OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(BasicAdapterView<?> parent, View view, int position, long id);

		/**
		 * Called by fireOnChildrenSelected, which passes the subclass's
		 * getItemChildrenSelectedIndex as selectIndex.
		 */
		void onChildrenSelected(BasicAdapterView<?> parent, View view, int position, long id, int selectIndex);

		void onNothingSelected(BasicAdapterView<?> parent);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public final OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}

	/**
	 * Context menu info that carries the target child view, its adapter position and its item id.
	 */
	public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
		public AdapterContextMenuInfo(View targetView, int position, long id) {
			this.targetView = targetView;
			this.position = position;
			this.id = id;
		}

		public View targetView;

		public int position;

		public long id;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/**
	 * Each public add and remove method below throws UnsupportedOperationException, so callers
	 * cannot change the children through them.
	 */
	@Override
	public void addView(View child) {
		throw new UnsupportedOperationException("addView(View) is not supported in BasicAdapterView");
	}

	@Override
	public void addView(View child, int index) {
		throw new UnsupportedOperationException("addView(View, int) is not supported in BasicAdapterView");
	}

	@Override
	public void addView(View child, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, LayoutParams) " + "is not supported in BasicAdapterView");
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, int, LayoutParams) " + "is not supported in BasicAdapterView");
	}

	@Override
	public void removeView(View child) {
		throw new UnsupportedOperationException("removeView(View) is not supported in BasicAdapterView");
	}

	@Override
	public void removeViewAt(int index) {
		throw new UnsupportedOperationException("removeViewAt(int) is not supported in BasicAdapterView");
	}

	@Override
	public void removeAllViews() {
		throw new UnsupportedOperationException("removeAllViews() is not supported in BasicAdapterView");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only records the height for rememberAnchor; no children are placed here.
		viewHeight = this.getHeight();
		Logger2.log(logTag, "basicAdapterview onlayout ");
	}

	public abstract void setSelection(int position);

	/**
	 * Return the position of the currently selected item within the adapter's
	 * data set
	 * 
	 * @return The position of the currently selected item within the adapter's
	 *         data set
	 */
	@ViewDebug.CapturedViewProperty
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@ViewDebug.CapturedViewProperty
	public long getSelectedItemId() {
		return selectedItemId;
	}

	public Object getSelectedItem() {
		T adapter = getAdapter();
		int selection = getSelectedItemPosition();
		// Guards against a missing adapter, empty data or no selection (-1) before asking the
		// adapter for the item.
		if (adapter != null && adapter.getCount() > 0 && selection >= 0) {
			return adapter.getItem(selection);
		} else {
			return null;
		}
	}

	/**
	 * @return The number of items owned by the Adapter associated with this
	 *         BasicAdapterView. (This is the number of data items, which may be
	 *         larger than the number of visible view children.)
	 */
	@ViewDebug.CapturedViewProperty
	public int getCount() {
		return itemCount;
	}

	public int getPositionForView(View view) {
		View listItem = view;
		try {
			View v;
			// Walks up the parents until it reaches the direct child of this view; a parent that
			// is not a View makes the cast throw, which yields INVALID_POSITION.
			while (!(v = (View) listItem.getParent()).equals(this)) {
				listItem = v;
			}
		} catch (ClassCastException e) {
			return INVALID_POSITION;
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i).equals(listItem)) {
				// Adapter position is child index plus first visible position plus left slot
				// count. Child 3 with firstPosition 10 and 2 left slots gives 15.
				return i + firstPosition + screenChildrenUpdate.leftSize();
			}
		}
		return INVALID_POSITION;
	}

	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public int getLastVisiblePosition() {
		// Uses the same offset as getPositionForView: 5 children with firstPosition 10 and 2 left
		// slots give 10 + 5 - 1 + 2 = 16.
		return firstPosition + getChildCount() - 1 + screenChildrenUpdate.leftSize();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		final T adapter = getAdapter();
		// A null adapter counts as empty.
		final boolean empty = ((adapter == null) || adapter.isEmpty());
		updateEmptyStatus(empty);
	}

	public View getEmptyView() {
		return emptyView;
	}

	/**
	 * Hook that, when true, keeps the list visible and focusable with no data; the base version
	 * returns false.
	 */
	boolean shouldHideEmptyView() {
		return false;
	}

	@Override
	public void setFocusable(boolean isFocusable) {
		final T adapter = getAdapter();
		final boolean empty = adapter == null || adapter.getCount() == 0;

		// The requested value is stored even when the super call receives false, so
		// refreshEmptyState can restore it when data arrives.
		focusableState = isFocusable;
		if (!isFocusable) {
			// Turning focus off also turns off focus in touch mode.
			focusableInTouch = false;
		}
		super.setFocusable(isFocusable && (!empty || shouldHideEmptyView()));
	}

	@Override
	public void setFocusableInTouchMode(boolean isFocusable) {
		final T adapter = getAdapter();
		final boolean empty = adapter == null || adapter.getCount() == 0;

		focusableInTouch = isFocusable;
		if (isFocusable) {
			// Asking for focus in touch mode also turns on ordinary focus.
			focusableState = true;
		}
		super.setFocusableInTouchMode(isFocusable && (!empty || shouldHideEmptyView()));
	}

	void refreshEmptyState() {
		final T adapter = getAdapter();
		final boolean empty = adapter == null || adapter.getCount() == 0;

		final boolean shouldBeFocusable = !empty || shouldHideEmptyView();
		// Combines the stored caller requests with the current empty state; for example,
		// focusableState true with zero items still leaves the view unfocusable.
		super.setFocusableInTouchMode(shouldBeFocusable && focusableInTouch);
		super.setFocusable(shouldBeFocusable && focusableState);

		if (emptyView != null) {
			updateEmptyStatus(adapter == null || adapter.isEmpty());
		}
	}

	@SuppressLint("WrongCall")
	private void updateEmptyStatus(boolean empty) {
		// The hook overrides the adapter state, so the empty view is never shown while it returns
		// true.
		if (shouldHideEmptyView()) {
			empty = false;
		}

		if (empty) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				// The list itself is hidden while the empty view stands in for it.
				setVisibility(View.GONE);
			} else {
				// If the caller just removed our empty view, make sure the
				// list view is visible
				setVisibility(View.VISIBLE);
			}

			// We are now GONE, so pending layouts will not be dispatched.
			// Force one here to make sure that the state of the list matches
			// the state of the adapter.
			if (dataChanged) {
				Logger2.log(logTag, "BasicAdapterview updateEmptyStatus ...OnLayout");
				this.onLayout(false, this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
			}
		} else {
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gets the item id of the specified position in the list.
	 * 
	 * @param position
	 *            Which item id to get
	 * @return The item id, or INVALID_ROW_ID without an adapter or for a
	 *         negative position
	 */

	public long getItemIdAt(int position) {
		T adapter = getAdapter();
		if (adapter != null && position >= 0) {
			return adapter.getItemId(position);
		} else {
			return INVALID_ROW_ID;
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks are delivered through performItemClick and OnItemClickListener instead.
		throw new RuntimeException("Don't call setOnClickListener for an" + " BasicAdapterView. You probably want" + " setOnItemClickListener instead");
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Saves and restores only this view's own state, not that of its children.
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	public abstract View getSelectedView();

	/**
	 * Fires the listener at once unless suppressNotify or pendingNotify is set; in that case one
	 * reused SelectionNotifier is posted to run later. It then sends a selected accessibility
	 * event when a synced position exists and the view is shown outside touch mode.
	 */
	void dispatchSelectionChanged() {

		if (onItemSelectedListener != null) {
			if (!suppressNotify && !pendingNotify) {
				fireOnItemSelected();
			} else {
				if (selectionNotifier == null) {
					selectionNotifier = new SelectionNotifier();
				}
				selectionNotifier.post(selectionNotifier);
			}
		}

		if (syncedPosition != INVALID_POSITION && isShown() && !isInTouchMode()) {
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		}
	}

	/**
	 * Handler bound to the looper of the thread that first creates it; run reposts itself while
	 * dataChanged is true, so the listener is called only once dataChanged is false.
	 */
	private class SelectionNotifier extends Handler implements Runnable {

		public void run() {
			if (dataChanged) {
				post(this);
			} else {
				fireOnItemSelected();
			}
		}
	}

	private void fireOnItemSelected() {
		if (onItemSelectedListener != null) {
			int selection = this.getSelectedItemPosition();
			if (selection >= 0) {
				View v = getSelectedView();
				// The item id is read straight from the adapter, so a non-negative selection needs
				// a non-null adapter.
				onItemSelectedListener.onItemSelected(this, v, selection, getAdapter().getItemId(selection));
			} else {
				onItemSelectedListener.onNothingSelected(this);
			}
		}
	}

	protected void fireOnChildrenSelected() {
		Logger2.log(logTag, "BasicAdapter fireOnChiledrenSelected");
		if (onItemSelectedListener != null) {
			int selection = this.getSelectedItemPosition();
			if (selection >= 0) {
				View v = getSelectedView();
				// Same as fireOnItemSelected, but also passes the subclass's child selection
				// index.
				onItemSelectedListener.onChildrenSelected(this, v, selection, getAdapter().getItemId(selection), this.getItemChildrenSelectedIndex());
			} else {
				onItemSelectedListener.onNothingSelected(this);
			}
		}
	}

	/**
	 * Return index of children selected
	 */
	abstract public int getItemChildrenSelectedIndex();

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean populated = false;
		// Focus events are reported as selection events.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			event.setEventType(AccessibilityEvent.TYPE_VIEW_SELECTED);
		}
		View selectedView = getSelectedView();
		if (selectedView != null) {
			populated = selectedView.dispatchPopulateAccessibilityEvent(event);
		}
		// If the selected child added nothing to the event, the item count and the selected index
		// are reported instead.
		if (!populated) {
			if (selectedView != null) {
				event.setEnabled(selectedView.isEnabled());
			}
			event.setItemCount(getCount());
			event.setCurrentItemIndex(getSelectedItemPosition());
		}
		return populated;
	}

	@Override
	protected boolean canAnimate() {
		// Animations are allowed only while there are items.
		return super.canAnimate() && itemCount > 0;
	}

	/**
	 * Called after a data change to choose a new selection. With a pending sync it first looks for
	 * the anchor's id; otherwise it keeps the current selection, clamped to the data range. For
	 * example, selection 7 with 5 items becomes 4, and -1 becomes 0. With no items, or no
	 * selectable position, every selection field is reset to invalid.
	 */
	void syncSelectionToData() {
		boolean hasSelection = false;
		final int dataCount = this.itemCount;
		if (dataCount > 0) {
			if (syncPending) {
				syncPending = false;
				int newPos = findSyncPosition();
				if (newPos >= 0) {
					int selectablePos = findPositionNear(newPos, true);
					// The anchor is used only if its own position is selectable; the base
					// findPositionNear returns its input, so there the check passes for any
					// position that was found.
					if (selectablePos == newPos) {
						setNextSelectedPositionInt(newPos);
						hasSelection = true;
					}
				}
			}
			if (!hasSelection) {
				int selectionToKeep = getSelectedItemPosition();
				if (selectionToKeep >= dataCount) {
					selectionToKeep = dataCount - 1;
				}
				if (selectionToKeep < 0) {
					selectionToKeep = 0;
				}
				int selectablePos = findPositionNear(selectionToKeep, true);
				// Retries with the flag set to false when the first lookup finds nothing.
				if (selectablePos < 0) {
					selectablePos = findPositionNear(selectionToKeep, false);
				}
				if (selectablePos >= 0) {
					setNextSelectedPositionInt(selectablePos);
					notifySelectionIfChanged();
					hasSelection = true;
				}
			}
		}
		if (!hasSelection) {
			syncedPosition = INVALID_POSITION;
			syncedItemId = INVALID_ROW_ID;
			selectedPosition = INVALID_POSITION;
			selectedItemId = INVALID_ROW_ID;
			syncPending = false;
			notifySelectionIfChanged();
		}
	}

	void notifySelectionIfChanged() {
		// Notifies only when the synced pair differs from the last one notified, so the same
		// selection is not reported twice; the last values are updated after the dispatch.
		if (syncedPosition != lastNotifiedPosition || syncedItemId != lastNotifiedItemId) {
			dispatchSelectionChanged();
			lastNotifiedPosition = syncedPosition;
			lastNotifiedItemId = syncedItemId;
		}
	}

	/**
	 * Searches outward from anchorPosition for the item whose id equals anchorItemId, alternating
	 * up and down. It stops when the item is found, when both ends have been checked, or after
	 * SYNC_MAX_DURATION_MILLIS of uptime. For example, seed 5 checks 5, 4, 6, 3, 7 in that order.
	 */
	int findSyncPosition() {
		int count = this.itemCount;
		if (count == 0) {
			return INVALID_POSITION;
		}

		long idToMatch = anchorItemId;

		int seed = anchorPosition;

		if (idToMatch == INVALID_ROW_ID) {
			return INVALID_POSITION;
		}

		// Pin seed to reasonable values
		seed = Math.max(0, seed);
		// Clamping keeps getItemId within 0..count-1; for example, seed 12 with 8 items starts at
		// 7.
		seed = Math.min(count - 1, seed);

		// Time limit, so that a large adapter cannot stall the caller for long.
		long endTime = SystemClock.uptimeMillis() + SYNC_MAX_DURATION_MILLIS;

		long rowId;

		// first position scanned so far
		int first = seed;

		// last position scanned so far
		int last = seed;

		// True if we should move down on the next iteration
		boolean next = false;

		// True when we have looked at the first item in the data
		boolean hitFirst;

		// True when we have looked at the last item in the data
		boolean hitLast;

		T adapter = getAdapter();
		if (adapter == null) {
			return INVALID_POSITION;
		}

		while (SystemClock.uptimeMillis() <= endTime) {
			rowId = adapter.getItemId(seed);
			if (rowId == idToMatch) {
				// Found it!
				return seed;
			}

			hitLast = last == count - 1;
			hitFirst = first == 0;

			if (hitLast && hitFirst) {
				// Looked at everything
				break;
			}

			// Once one end has been reached, each later step moves only toward the other end.
			if (hitFirst || next && !hitLast) {
				// Either we hit the top, or we are trying to move down
				last++;
				seed = last;
				// Try going up next time
				next = false;
			} else if (hitLast || !next && !hitFirst) {
				// Either we hit the bottom, or we are trying to move up
				first--;
				seed = first;
				// Try going down next time
				next = true;
			}

		}

		return INVALID_POSITION;
	}

	/**
	 * The base version treats every position as selectable and returns it unchanged; the flag is
	 * ignored.
	 */
	int findPositionNear(int position, boolean keepRunning) {
		return position;
	}

	/**
	 * Sets the synced pair that notifySelectionIfChanged compares against.
	 */
	void setSelectedPositionInt(int position) {
		syncedPosition = position;
		syncedItemId = getItemIdAt(position);
	}

	void setNextSelectedPositionInt(int position) {
		selectedPosition = position;
		selectedItemId = getItemIdAt(position);

		// While a sync is pending on a selection anchor, the anchor follows the new selection, so
		// a later findSyncPosition looks for that item.
		if (syncPending && anchorType == 0 && position >= 0) {
			anchorPosition = position;
			anchorItemId = selectedItemId;
		}
	}

	/**
	 * Sets syncPending and records which item to find again, either the synced selection (type 0)
	 * or the first visible item (type 1), along with the top of its child view. Does nothing when
	 * there are no children.
	 */
	void rememberAnchor() {
		if (getChildCount() > 0) {
			syncPending = true;
			savedViewHeight = viewHeight;
			if (syncedPosition >= 0) {
				// Converts an adapter position to a child index by undoing the offset in
				// getPositionForView; position 15 with firstPosition 10 and 2 left slots gives
				// child 3. An index out of range gives null, hence the check below.
				View v = getChildAt(syncedPosition - firstPosition - screenChildrenUpdate.leftSize());
				anchorItemId = selectedItemId;
				anchorPosition = selectedPosition;
				if (v != null) {
					firstChildTop = v.getTop();
				}
				anchorType = 0;
			} else {
				// Remember the position of the first child.
				View v = getChildAt(0);
				T adapter = getAdapter();

				// A firstPosition outside the data gets View.NO_ID as its anchor id.
				if (firstPosition >= 0 && firstPosition < adapter.getCount()) {
					anchorItemId = adapter.getItemId(firstPosition);
				} else {
					anchorItemId = NO_ID;
				}
				anchorPosition = firstPosition;
				if (v != null) {
					firstChildTop = v.getTop();
				}
				anchorType = 1;
			}
		}
	}

	/**
	 * Turns adapter notifications into state updates; both callbacks set dataChanged and
	 * layoutEnabled, update the counts, refresh the empty state and request layout.
	 */
	class AdapterDataObserver extends DataSetObserver {

		/**
		 * State saved on invalidation when ids are stable, kept until the data comes back.
		 */
		private Parcelable savedState = null;

		@Override
		public void onChanged() {
			dataChanged = true;
			layoutEnabled = true;
			// Keeps the previous count so the restore check can tell that data came back from
			// zero.
			oldItemCount = itemCount;
			itemCount = getAdapter().getCount();

			// Restore the saved state when data comes back after being
			// invalidated; otherwise remember the current anchor
			if (getAdapter().hasStableIds() && savedState != null && oldItemCount == 0 && itemCount > 0) {
				onRestoreInstanceState(savedState);
				savedState = null;
			} else {
				rememberAnchor();
			}
			refreshEmptyState();
			Logger2.log(logTag, "BasicAdapter AdapterDataSetObserver onChanged requestLayout()");
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			layoutEnabled = true;

			// Saved state is restored in onChanged only when ids are stable, so it is captured
			// only in that case.
			if (getAdapter().hasStableIds()) {
				savedState = onSaveInstanceState();
			}

			oldItemCount = itemCount;
			itemCount = 0;

			// Clears both selection pairs before notifying, so a listener can be told that nothing
			// is selected.
			syncedPosition = INVALID_POSITION;
			syncedItemId = INVALID_ROW_ID;
			selectedPosition = INVALID_POSITION;
			selectedItemId = INVALID_ROW_ID;
			syncPending = false;
			notifySelectionIfChanged();
			refreshEmptyState();
			Logger2.log(logTag, "BasicAdapter AdapterDataSetObserver onInvalidated requestLayout()");
			requestLayout();
		}
	}

	/**
	 * Queues of child positions kept for the right and the left side.
	 */
	public class SlotQueue {
		/**
		 * Each side is a SparseArray used as a deque: entries live at keys
		 * firstIndex..lastIndex-1, adding puts at lastIndex, and removing from either end deletes
		 * that key and moves the matching index.
		 */
		private SparseArray<ChildPosition> rightSlots = new SparseArray<>();
		private int rightFirstIndex = 0;
		private int rightLastIndex = 0;

		private SparseArray<ChildPosition> leftSlots = new SparseArray<>();
		private int leftFirstIndex = 0;
		private int leftLastIndex = 0;

		public SlotQueue() {
			clearRight();
			clearLeft();
		}

		public void addRight(ChildPosition slot) {
			rightSlots.put(rightLastIndex, slot);
			rightLastIndex++;
			if (rightSlots.get(rightLastIndex - 1) != null) {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo put :position:" + rightSlots.get(rightLastIndex - 1).getPosition() + "  toLeft:" + (rightSlots.get(rightLastIndex - 1).isToLeft() ? "true" : "false"));
			} else {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo put :NULL");
			}
		}

		ChildPosition removeRightFirst() {
			ChildPosition result = rightSlots.get(rightFirstIndex);
			// On an empty queue the lookup returns null and the indexes stay unchanged.
			if (result != null) {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getRightFirst :position:" + result.getPosition() + "  toLeft:" + (result.isToLeft() ? "true" : "false"));
				rightSlots.delete(rightFirstIndex);
				// The first index only grows until clearRight is called; adding three entries and
				// removing the first twice leaves key 2 alone with size 1.
				rightFirstIndex++;
			} else {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getRightFirst :Result == NULL");
			}
			return result;
		}

		ChildPosition removeRightLast() {
			ChildPosition result = rightSlots.get(rightLastIndex - 1);
			if (result != null) {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getRightLast :position:" + result.getPosition() + "  toLeft:" + (result.isToLeft() ? "true" : "false"));
				rightSlots.delete(rightLastIndex - 1);
				rightLastIndex--;

			} else {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getRightLast :Result == NULL");
			}
			return result;
		}

		/**
		 * Counts the stored entries rather than subtracting firstIndex from lastIndex.
		 */
		int rightSize() {
			return rightSlots.size();
		}

		void clearRight() {
			rightSlots.clear();
			// Resetting both indexes makes the next key 0 again.
			rightFirstIndex = 0;
			rightLastIndex = 0;
			Logger2.log(logTag, "BasicSpinner UpdateDataInfo clear size:" + rightSlots.size());
		}

		public void addLeft(ChildPosition slot) {
			leftSlots.put(leftLastIndex, slot);
			leftLastIndex++;
			if (leftSlots.get(leftLastIndex - 1) != null) {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo putLeft :position:" + leftSlots.get(leftLastIndex - 1).getPosition() + "  toLeft:" + (leftSlots.get(leftLastIndex - 1).isToLeft() ? "true" : "false"));
			} else {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo putLeft :NULL");
			}
		}

		ChildPosition removeLeftFirst() {
			// Mirrors removeRightFirst for the left queue.
			ChildPosition result = leftSlots.get(leftFirstIndex);
			if (result != null) {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getLeftFirst :position:" + result.getPosition() + "  toLeft:" + (result.isToLeft() ? "true" : "false"));
				leftSlots.delete(leftFirstIndex);
				leftFirstIndex++;
			} else {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getLeftFirst :Result == NULL");
			}
			return result;
		}

		ChildPosition removeLeftLast() {
			ChildPosition result = leftSlots.get(leftLastIndex - 1);
			if (result != null) {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getLeftLast :position:" + result.getPosition() + "  toLeft:" + (result.isToLeft() ? "true" : "false"));
				leftSlots.delete(leftLastIndex - 1);
				leftLastIndex--;
			} else {
				Logger2.log(logTag, "BasicSpinner UpdateDataInfo getLeftLast :Result == NULL");
			}
			return result;
		}

		/**
		 * Used by the outer view as the offset between child indexes and adapter positions.
		 */
		int leftSize() {
			return leftSlots.size();
		}

		void clearLeft() {
			leftSlots.clear();
			leftFirstIndex = 0;
			leftLastIndex = 0;
			Logger2.log(logTag, "BasicSpinner UpdateDataInfo clear size:" + leftSlots.size());
		}
	}

	/**
	 * Pair of an adapter position and a side flag stored in SlotQueue; the no-argument constructor
	 * leaves position 0 and toLeft false.
	 */
	static class ChildPosition {

		private int position;
		private boolean toLeft;

		public ChildPosition() {

		}

		public ChildPosition(int position, boolean toLeft) {

			this.position = position;
			this.toLeft = toLeft;

		}

		public int getPosition() {
			return position;
		}

		public boolean isToLeft() {
			return toLeft;
		}
	}
}
