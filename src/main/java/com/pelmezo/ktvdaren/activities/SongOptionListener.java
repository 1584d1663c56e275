/*
 * Maps a choice in a song's item menu to an action by its label. The selected label is looked up
 * among the values of menuLabels to get its key: key 0 shows the delete confirmation and key 1
 * shares the row at position.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ItemMenuDialog;

import java.util.List;

class SongOptionListener implements ItemMenuDialog.ItemSelectListener {

	final MyFavorateActivity activity;
	final List songs;
	final int position;
	
	SongOptionListener(MyFavorateActivity activity, List songs, int position) {
		this.activity = activity;
		this.songs = songs;
		this.position = position;
	}

	@Override
	public void onItemSelected(int id, int index) {
		CharSequence itemText = (CharSequence)songs.get(index); 
		int key = activity.menuLabels.keyAt(activity.menuLabels.indexOfValue(itemText));
		switch (key) {
		case 0:
			activity.showDeleteConfirm(position);
			break;
		case 1:
			activity.shareItem(position);
			break;
		default:
			break;
		}
	}

}
