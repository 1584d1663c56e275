package com.pelmezo.ktvdaren.services;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts files for cleanup. It keeps the media-player cache file and any name that matches an
 * entry in imageDirs.
 */
class MediaCacheFilter implements FilenameFilter {

    final KtvdarenResidentServer.CleanupThread config;

    MediaCacheFilter(KtvdarenResidentServer.CleanupThread config) {
        this.config = config;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The player cache file is always kept, whatever the directory lists contain.
        if (name.equals("KtvDarenMediaplayerCache.mp3")) {
            return false;
        }
        for (String filename : this.config.imageDirs) {
            if (filename != null
                    && this.config.server.matchesFileName(name, filename)) {
                return false;
            }
        }
        return true;
    }
}
