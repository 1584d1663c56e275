/*
 * Dispatches popup menu choices by item index j. Index 0 shows the loading dialog, 1 starts a
 * FootprintThread, 2 blocks or unblocks the song owner, and 3 closes the more menu and opens a
 * ReportDialog for the owner.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ReportDialog;
import com.pelmezo.ktvdaren.popup.PopupMenu;

class MenuActionListener implements PopupMenu.ItemSelectListener {
    final MyFavoratePlaySongActivity activity;

    MenuActionListener(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    public void onMenuAction(int i, int j) {
        switch (j) {
        case 0:
            activity.showLoadingDialog();
            return;

        case 1:
            (new FootprintThread(this)).start();
            return;

        case 2:
            // Only blacklistState -3 unblocks; every other value, including the 2 set after a
            // follow, blocks.
            switch (activity.blacklistState) {
            case -3:
                activity.unblockUser();
                return;
            default:
                activity.blockUser();
                break;
            }
            break;

        case 3:
            if (activity.moreMenu != null) {
                activity.moreMenu.dismiss();
                activity.moreMenu = null;
            }
            (new ReportDialog(activity, activity.userId, activity.songOwnerId)).showDialog();
            return;
        }
    }
}
