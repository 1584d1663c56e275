/*
 * Builds the row controller for the works list: an expandable row whose menu is inflated from
 * zuopin_item_expand and centered in it, with one SelectZuopinMenuClickListener shared by all four
 * buttons. The wrapped row gets full width and the favorite list item height, so every created row
 * has the same size.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter;
import com.pelmezo.ktvdaren.model.ExpandableListItemView;
import com.pelmezo.ktvdaren.model.MediaController;

class SelectZuopinItemViewFactory implements CheckableWrapperAdapter.ViewFactory {

	final SelectZuopinAty activity;

	SelectZuopinItemViewFactory(SelectZuopinAty activity) {
		this.activity = activity;
	}

	@Override
	public MediaController createController() {
		ExpandableListItemView view = new SelectZuopinExpandView(this, activity);
		// Inflated with a null parent, so layout params from the XML root are not applied; the
		// ones set below are used instead.
		LinearLayout menu = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.zuopin_item_expand, null);

		// One listener per row. SelectZuopinExpandView.setPosition tags the buttons with the row
		// position so this shared listener can tell rows apart.
		SelectZuopinMenuClickListener listener = new SelectZuopinMenuClickListener(this);
		menu.findViewById(R.id.zuopin_item_share).setOnClickListener(listener);
		menu.findViewById(R.id.zuopin_item_delete)
				.setOnClickListener(listener);
		menu.findViewById(R.id.zuopin_item_main)
				.setOnClickListener(listener);
		menu.findViewById(R.id.zuopin_item_main_cancel).setOnClickListener(
				listener);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		view.setExpandView(menu, params);
		view.setWrappedLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, activity
						.getResources().getDimensionPixelSize(
								R.dimen.my_favorate_list_item_height)));
		return view;
	}
}
