/*
 * Forwards a menu click to the factory's activity as handleItemAction(view id, row tag).
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Serves the four menu buttons of an expanded row; the button's id names the action and its tag,
 * set by SelectZuopinExpandView.setPosition, the row.
 */
class SelectZuopinMenuClickListener implements View.OnClickListener {

	final SelectZuopinItemViewFactory factory;

	SelectZuopinMenuClickListener(SelectZuopinItemViewFactory factory) {
		this.factory = factory;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// A view whose tag is missing or not an Integer does nothing.
		if (tag instanceof Integer) {
			factory.activity.handleItemAction(v.getId(), (Integer) tag);
		}
	}
}
