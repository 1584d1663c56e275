/*
 * Builds a list dialog docked at the bottom, whose items live in one ArrayAdapter. Builder or
 * ItemMenuBuilder collects the context, listener and items, and build() creates the dialog and
 * passes the items to setItems. setItems can be called again later, and the list updates through
 * the adapter. onItemClick dismisses and then reports the row id and position; the cancel button
 * cancels without telling the listener.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of text items at the bottom of the screen, with a cancel button. A tap on an item closes the
 * menu and reports the item's position to the ItemSelectListener; the items may be replaced while
 * the menu shows.
 */
public class ItemMenuDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface ItemSelectListener {
		/**
		 * @param id       the row id of the chosen item
		 * @param position the chosen item's index in the items given to the menu
		 */
		void onItemSelected(int id, int position);
	}

	public static class Builder {
		final Context context;
		final ItemSelectListener listener;
		/**
		 * May stay null; the dialog then opens with no items.
		 */
		List<? extends CharSequence> items;

		public Builder(Context context, ItemSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setItems(List<? extends CharSequence> items) {
			this.items = items;
			return this;
		}

		public ItemMenuDialog build() {
			ItemMenuDialog dialog = new ItemMenuDialog(context, listener);
			dialog.setItems(items);
			return dialog;
		}

		/**
		 * Same as build().
		 */
		public ItemMenuDialog create() {
			return build();
		}
	}

	/**
	 * Same as Builder.
	 */
	public static class ItemMenuBuilder extends Builder {
		public ItemMenuBuilder(Context context, ItemSelectListener listener) {
			super(context, listener);
		}
	}

	private final ItemSelectListener listener;
	private final ArrayAdapter<CharSequence> adapter;

	ItemMenuDialog(Context context, ItemSelectListener listener) {
		super(context);
		this.listener = listener;
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_menu_dialog);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Docked at the bottom, as wide as the screen, with the height of its content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
				new ArrayList<CharSequence>());
		ListView list = (ListView) findViewById(R.id.item_menu_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.item_menu_cancel).setOnClickListener(this);
	}

	public void setItems(List<? extends CharSequence> items) {
		// Replaces all items; null leaves the menu empty.
		adapter.clear();
		if (items != null) {
			for (CharSequence item : items) {
				adapter.add(item);
			}
		}
	}

	/**
	 * Same as show().
	 */
	public void showMenu() {
		show();
	}

	/**
	 * Same as show().
	 */
	public void display() {
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before the listener runs, so the listener can open another dialog or menu.
		dismiss();
		if (listener != null) {
			// ArrayAdapter uses the position as the row id, so both arguments carry the same
			// index, for example 2 for the third item.
			listener.onItemSelected((int) id, position);
		}
	}

	@Override
	public void onClick(View v) {
		// cancel() runs any cancel listener set on the dialog before dismissing.
		cancel();
	}
}
