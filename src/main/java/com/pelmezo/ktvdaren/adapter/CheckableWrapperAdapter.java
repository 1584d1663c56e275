/*
 * Wraps another list adapter so that each row's content view sits inside a MediaController made by
 * a factory, with one position marked as checked. Counts, items, ids, view types and data-set
 * observers all pass through to the wrapped adapter, so notifying the wrapped adapter also
 * refreshes this list. getView reuses the controller from convertView and hands its held view back
 * to the wrapped adapter for recycling. It then anchors the result, sets the controller's state by
 * comparing the position with checkedPosition, and records the position.
 */
package com.pelmezo.ktvdaren.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.pelmezo.ktvdaren.model.MediaController;

public class CheckableWrapperAdapter implements WrapperListAdapter {
	/**
	 * The returned controller must also be a View: getView casts it to View before returning it,
	 * and casts recycled convertViews back to MediaController.
	 */
	public static interface ViewFactory{
		public MediaController createController();
	}
	private ListAdapter wrappedAdapter;
	private ViewFactory viewFactory;
	/**
	 * -1 marks that no row is checked, since list positions start at 0.
	 */
	private int checkedPosition = -1;
	/**
	 * Both arguments are required; a null either way throws IllegalArgumentException before any
	 * field is set.
	 */
	public CheckableWrapperAdapter(ListAdapter wrappedAdapter,ViewFactory viewFactory) {
		if(wrappedAdapter == null || viewFactory == null){
			throw new IllegalArgumentException("neither wrapped adapter nor wrapper view factory should be null");
		}
		this.wrappedAdapter = wrappedAdapter;
		this.viewFactory = viewFactory;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter != null && wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrappedAdapter != null && wrappedAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if(wrappedAdapter != null)
			wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(wrappedAdapter != null)
			wrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrappedAdapter == null ? 0 : wrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrappedAdapter == null ? null : wrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrappedAdapter == null ? 0 : wrappedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter != null && wrappedAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaController mediaController;
		View contentView;
		// The wrapper view is recycled together with the wrapped content view it holds
		if(convertView == null){
			mediaController = viewFactory.createController();
			contentView = null;
		}else{
			mediaController = (MediaController) convertView;
			contentView = mediaController.getView();
		}
		contentView = wrappedAdapter.getView(position, contentView, parent);
		mediaController.setAnchor(contentView);
		// Only the checked row gets setVisible(false); every other row gets setLocked(false)
		// instead, whatever state its recycled controller was left in.
		if(position == checkedPosition)
			mediaController.setVisible(false);
		else
			mediaController.setLocked(false);
		mediaController.setPosition(position);
		return (View) mediaController;
	}

	@Override
	public int getItemViewType(int position) {
		return wrappedAdapter==null ? 0 : wrappedAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrappedAdapter==null ? 0 : wrappedAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrappedAdapter == null || wrappedAdapter.isEmpty();
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	/**
	 * Does not notify observers, so the new checked row shows only after the list next asks for
	 * views.
	 */
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

}
