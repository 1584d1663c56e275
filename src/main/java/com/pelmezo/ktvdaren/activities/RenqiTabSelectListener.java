/*
 * Maps tab bar clicks to the activity group's tab ids: index 0 switches to 41, index 1 to 42, and
 * any other index does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.TabLayout;

class RenqiTabSelectListener implements TabLayout.OnItemClickListener {
	final RelationActivityGroup group;

	RenqiTabSelectListener(RelationActivityGroup group) {
		this.group = group;
	}

	@Override
	public void onItemClick(View view, int index) {
		switch (index) {
		case 0:
			group.switchTab(41);
			break;
		case 1:
			group.switchTab(42);
			return;
		}
	}
}
