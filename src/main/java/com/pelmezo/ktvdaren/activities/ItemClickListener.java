/*
 * Toggles selection of a recording when its row is tapped in manage mode, updating both the
 * activity's selection and the row's look. Outside manage mode, taps are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.model.NewLuyinItemView;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final NewLuyinTabActivity activity;
	ItemClickListener(NewLuyinTabActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(activity.manageMode) {
			// getChildAt counts only visible children, so the first visible position is
			// subtracted: pos 12 with first visible 10 gives child 2. Off-screen rows and
			// non-recording rows are skipped.
			View child = activity.listView.getChildAt(pos - activity.listView.getFirstVisiblePosition());
			if(child != null && child instanceof NewLuyinItemView) {
				NewLuyinItemView v = (NewLuyinItemView) child;
				ZuopinEntity e = v.getEntity();
				boolean selected = activity.isSelected(e);
				activity.setEntitySelected(e, !selected);
				v.setRecordingSelected(!selected);
			}
		}
	}

}
