/*
 * Builds a PopupWindow whose content is a white ListView of the items. Builder converts the width
 * from dp to pixels and passes it, with the listener and items, to the constructor. The window is
 * focusable and closes on a touch outside it, and onItemClick dismisses before reporting.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down menu of text items, shown under an anchor view. A tap on an item closes the menu and
 * reports the item's position to the ItemSelectListener.
 */
public class PopupMenu extends PopupWindow implements AdapterView.OnItemClickListener {

	public interface ItemSelectListener {
		/**
		 * @param id       the row id of the chosen item
		 * @param position the chosen item's index in the items given to the menu
		 */
		void onMenuAction(int id, int position);
	}

	public static class Builder {
		private final Context context;
		private final ItemSelectListener listener;
		private List<? extends CharSequence> items;
		/**
		 * Starts as WRAP_CONTENT, a negative constant that build() passes through unchanged.
		 */
		private int widthDp = ViewGroup.LayoutParams.WRAP_CONTENT;

		public Builder(Context context, ItemSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setItems(List<? extends CharSequence> items) {
			this.items = items;
			return this;
		}

		/**
		 * @param widthDp the menu's width in dp
		 */
		public Builder setWidth(int widthDp) {
			this.widthDp = widthDp;
			return this;
		}

		public PopupMenu build() {
			// Values of 0 or less, such as WRAP_CONTENT or MATCH_PARENT, are used as they are. A
			// positive value is converted, for example 120 dp at density 2.0 gives 240 px.
			int width = widthDp <= 0 ? widthDp : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					widthDp, context.getResources().getDisplayMetrics());
			return new PopupMenu(context, listener, items, width);
		}
	}

	private final ItemSelectListener listener;

	PopupMenu(Context context, ItemSelectListener listener, List<? extends CharSequence> items, int width) {
		super(new ListView(context), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.listener = listener;
		ListView list = (ListView) getContentView();
		list.setBackgroundColor(0xffffffff);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_list_item_1);
		if (items != null) {
			// Null items give an empty menu.
			adapter.addAll(items);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The transparent background, together with setOutsideTouchable, lets a touch outside the
		// list dismiss the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (listener != null) {
			// ArrayAdapter's row id is the position, so id and position are the same number.
			listener.onMenuAction((int) id, position);
		}
	}
}
