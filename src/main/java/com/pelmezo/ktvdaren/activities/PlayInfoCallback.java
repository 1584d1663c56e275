/*
 * Stores a song cover URL on PlaySongAty from a cover-lookup reply. onParse fills resultList from
 * the XML body; onResponse then copies the first entry's secondary image into songCoverPath and
 * clears songCoverRequest. A parse error leaves resultList null, so onResponse returns early
 * without clearing the request, whereas a timeout clears both.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdarenlib.XMLHandler.CoverUrlXmlHandler;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class PlayInfoCallback extends AbstractTask {

    List<ImageSet> resultList = null;
    
    final PlaySongAty activity;
    
    PlayInfoCallback(PlaySongAty activityParam) {
        activity = activityParam;
    }

    @Override
    public void onResponse(byte[] data) {
        if (resultList == null || resultList.size() == 0) {
            return;
        }
        // Only the first ImageSet is used. If it is null, the request reference stays in place.
        ImageSet imageSet = resultList.get(0);
        if (imageSet != null) {
            activity.songCoverPath = imageSet.getSecondaryImage();
            activity.songCoverRequest = null;
        }
    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] data) {
        try {
            XmlParser<CoverUrlXmlHandler> parser = new XmlParser<CoverUrlXmlHandler>();
            CoverUrlXmlHandler handler = parser.parse(new CoverUrlXmlHandler(), data);
            resultList = handler.getCoverUrls();
        } catch (Exception e) {
            resultList = null;
        }
    }

    @Override
    public void onTimeout() {
        resultList = null;
        activity.songCoverRequest = null;
    }
}
