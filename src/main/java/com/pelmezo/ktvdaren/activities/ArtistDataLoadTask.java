/*
 * Loads the singer list with the activity's query arguments and builds section records from it. It
 * then hands both to an ArtistDataUpdateRunnable posted on the activity's handler, which applies
 * them to the adapter.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.database.SingerInfoHelper;
import com.pelmezo.ktvdarenlib.model.ContactInfo;
import com.pelmezo.ktvdarenlib.util.RecordItem;

import java.util.ArrayList;

class ArtistDataLoadTask implements Runnable{
	final ArtistSearchActivity.ArtistAdapter adapter;
	
	ArrayList<ContactInfo> singers;
	ArrayList<RecordItem> sections;
	
	ArtistDataLoadTask(ArtistSearchActivity.ArtistAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void run() {
        singers = SingerInfoHelper.getSingers(adapter.outer, adapter.outer.queryArgs, adapter.outer.queryArgsValue);
        sections = adapter.buildSections(singers);
        // singers and sections are assigned before the post, so the posted runnable reads complete
        // results.
        adapter.outer.handler.post(new ArtistDataUpdateRunnable(this));
        Log.d("ArtistSearchTabActivityLOG", "downLoadData=" + adapter.listRunnable);
	}
}
