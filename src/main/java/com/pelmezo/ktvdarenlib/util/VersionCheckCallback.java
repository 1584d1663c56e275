/*
 * Parses the version-check reply into a SongInfo2 with EditionParser and forwards it to the owning
 * CheckVersionHelper's listener. On timeout it reports that no version was found.
 */
package com.pelmezo.ktvdarenlib.util;

import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.EditionParser;
import com.pelmezo.ktvdarenlib.model.SongInfo2;

class VersionCheckCallback extends AbstractTask {

    final CheckVersionHelper owner;

    VersionCheckCallback(CheckVersionHelper checkUtils) {
        this.owner = checkUtils;
    }

    SongInfo2 versionInfo = null;

    /**
     * Forwards whatever onParse stored. If parsing failed or found no edition, the listener gets
     * onVersionFound(null), not onNoVersion.
     */
    @Override
    public void onResponse(byte[] bs) {
        if (null != owner.listener)
            owner.listener.onVersionFound(versionInfo);
    }

    /**
     * Parse errors are only printed, which leaves versionInfo null.
     */
    @Override
    public void onParse(byte[] bs) {
        try {
            XmlParser<EditionParser> xmlParser = new XmlParser<>();
            EditionParser editionParser = xmlParser.parse(new EditionParser(), bs);
            versionInfo = editionParser.getEdition();
            if (versionInfo != null) {
                Log.d("CheckVersionHelper", "Version = " + versionInfo.getTitle() + "   num = " + versionInfo.getSongId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout() {
        if (null != owner.listener)
            owner.listener.onNoVersion();
    }
}
