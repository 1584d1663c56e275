/*
 * Popup-menu handler for the play screen. Action 0 shows the loading dialog and 1 starts
 * LeaveFootprintThread. Action 2 adds the user to the blacklist or removes them, depending on
 * relationState, and 3 closes the menu and opens a report dialog. The footer argument is never
 * read, and other actions are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.PopupMenu;
import com.pelmezo.ktvdaren.popup.ReportDialog;

class PlaySongActionListener implements PopupMenu.ItemSelectListener {
	final PlaySongAty activity;

	PlaySongActionListener(final PlaySongAty activity) {
		this.activity = activity;
	}

	@Override
	public void onMenuAction(final int footer, final int action) {
		switch (action) {
		case 0:
			this.activity.showLoadingDialog();
			break;

		case 1:
			new LeaveFootprintThread(this).start();
			break;

		case 2:
			// Only relationState -3 takes the remove branch; every other value adds the user to
			// the blacklist.
			switch (this.activity.relationState) {
			case -3:
				this.activity.removeFromBlacklist();
				return;

			default:
				this.activity.addToBlacklist();
				return;
			}

		case 3:
			// The menu popup is closed and cleared before the report dialog appears.
			if (this.activity.menuPopup != null) {
				this.activity.menuPopup.dismiss();
				this.activity.menuPopup = null;
			}
			final ReportDialog o = new ReportDialog(this.activity,
					this.activity.loginUserId, this.activity.userId);
			o.showDialog();
			break;

		default:
			break;
		}
	}
}
