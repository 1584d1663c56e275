package com.pelmezo.ktvdaren.services;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts a name for cleanup unless it matches a songNames entry. Names ending in ".tmp" are
 * always accepted.
 */
class IgnoredNameFilter implements FilenameFilter {
    final KtvdarenResidentServer.CleanupThread config;

    IgnoredNameFilter(KtvdarenResidentServer.CleanupThread config) {
        this.config = config;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Temporary files skip the match check, so they are always accepted.
        if (!name.endsWith(".tmp")) {
            for (String filename : config.songNames) {
                if (filename != null
                        && config.server.matchesFileName(name, filename)) {
                    return false;
                }
            }
        }
        return true;
    }
}
