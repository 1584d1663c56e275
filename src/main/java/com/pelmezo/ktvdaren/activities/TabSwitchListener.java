/*
 * Maps a tab click position to a group tab id: position 0 switches to 33, position 1 to 34, and
 * any other position does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.TabLayout;

/*
 * tab click - switches the group to the matching tab
 */
class TabSwitchListener implements TabLayout.OnItemClickListener {

	final ZuopinActivityGroup group;

    TabSwitchListener(ZuopinActivityGroup group) {
        this.group = group;
    }

	@Override
	public void onItemClick(View view, int position) {
		switch (position) {
		case 0:
			group.switchTab(33);
			break;
		case 1:
			group.switchTab(34);
			break;
		}
	}
}
