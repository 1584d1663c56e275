/*
 * Logs each focus change of the view it is attached to under a fixed artist-search log tag; it
 * changes no state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class ArtistFocusChangeListener implements View.OnFocusChangeListener {
	final ArtistSearchActivity activity;
	
	ArtistFocusChangeListener(ArtistSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        Logger2.log("ArtistSearchTabActivityLOG", "焦点发生变化 fouch  = " + hasFocus);
    }
}
