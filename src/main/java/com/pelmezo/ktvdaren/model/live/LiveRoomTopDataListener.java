/*
 * Handles a cover list response: onParse turns raw XML bytes into ImageSet items, and onResponse
 * installs items as songList and queues each set's tertiary image for download, or resets the
 * background when the list is null or empty. A timeout also resets the background.
 */
package com.pelmezo.ktvdaren.model.live;

import com.pelmezo.ktvdarenlib.XMLHandler.CoverUrlXmlHandler;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class LiveRoomTopDataListener extends AbstractTask {

	final LiveRoomTopView roomTopView;
	
	ArrayList<ImageSet> items;
	
	LiveRoomTopDataListener(LiveRoomTopView view) {
		super();
		roomTopView = view;
	}
	
	@Override
	public void onResponse(byte[] url) {
		if (roomTopView.songList == null){
			roomTopView.songList = new ArrayList<ImageSet>();
		}else{
			roomTopView.songList.clear();
		}
		roomTopView.songList = items;
		if (roomTopView.songList == null || roomTopView.songList.size() == 0) {
			roomTopView.resetBackground();
		} else {
			for (ImageSet set : roomTopView.songList) {
				roomTopView.addCoverRequest(set.getTertiaryImage());
			}
		}
	}

	@Override
	public void onTimeout() {
		roomTopView.resetBackground();
	}

	@Override
	public void onParse(byte[] result) {
		CoverUrlXmlHandler handler = null;
		try {
			handler = new CoverUrlXmlHandler();
			// A parse failure is only printed and leaves items unchanged, so on a fresh listener
			// onResponse finds null and resets the background.
			items = ((CoverUrlXmlHandler) new XmlParser<>().parse(handler, result)).getCoverUrls();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
