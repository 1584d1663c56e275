/*
 * A long press on a recording row outside manage mode enters manage mode and selects that row. In
 * manage mode, long presses do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.model.NewLuyinItemView;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final NewLuyinTabActivity activity;
	ItemLongClickListener(NewLuyinTabActivity activity_) {
		activity = activity_;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!activity.manageMode) {
			// Header rows are excluded by position; the subtraction maps the adapter position to a
			// visible child index.
			if(position >= activity.listView.getHeaderViewsCount()) {
				View child = activity.listView.getChildAt(position - activity.listView.getFirstVisiblePosition());
				if(child instanceof NewLuyinItemView) {
					activity.enterManageMode();
					NewLuyinItemView v = (NewLuyinItemView) child;
					ZuopinEntity e = v.getEntity();
					activity.setEntitySelected(e, true);
					v.setRecordingSelected(true);
				}
			}
		}
		// Returning true consumes every long press, even ignored ones, so no click follows it.
		return true;
	}

}
