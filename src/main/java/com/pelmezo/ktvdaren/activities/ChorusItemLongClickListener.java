/*
 * Opens an action sheet for a long-pressed chorus row and stores the row's entity in selected,
 * where the sheet's button handlers read it. The first button toggles the chorus between published
 * and unpublished and is labelled by the current ispublic value. The second button leads to the
 * delete popup. Both handlers receive this listener and the popup so they can dismiss it.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;

class ChorusItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ChorusNewTabActivity activity;
	ChorusRequestEntity selected;

	ChorusItemLongClickListener(ChorusNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// selected is overwritten on each long press, so the button handlers act on the most
		// recently pressed row.
		selected = (ChorusRequestEntity) activity.listView
				.getItemAtPosition(position);
		// A position with no item consumes the press without showing the sheet.
		if (selected == null) {
			return true;
		}
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.chorus_operate_popup, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		final AnimatedPopup popup = new AnimatedPopup(activity, layout, lp,
				R.anim.trans_up_in, R.anim.trans_down_out);
		Button cancelBttn = (Button) layout.findViewById(R.id.chorus_bttn_cancle);
		// ispublic 1 means published here, so the button offers to unpublish; any other value
		// offers to publish. PublicToggleClickListener makes the same choice.
		if (selected.getIspublic() == 1) {
			cancelBttn.setText("取消发布");
		} else {
			cancelBttn.setText("发布合唱");
		}
		Button deleteBttn = (Button) layout.findViewById(R.id.chorus_bttn_delete);
		cancelBttn.setOnClickListener(new PublicToggleClickListener(this, popup));
		deleteBttn.setOnClickListener(new DeleteMenuClickListener(this, popup));

		popup.showAtLocation(activity.getHostActivity().getWindow()
				.getDecorView(), Gravity.CENTER, 0, 0);
		// Returning true keeps a normal click from following the long press.
		return true;
	}
}
