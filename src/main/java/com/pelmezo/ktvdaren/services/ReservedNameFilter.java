package com.pelmezo.ktvdaren.services;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts a name for cleanup unless it matches a videoDirs entry. Names ending in ".tmp" are
 * always accepted.
 */
class ReservedNameFilter implements FilenameFilter {
    final KtvdarenResidentServer.CleanupThread config;

    ReservedNameFilter(KtvdarenResidentServer.CleanupThread config) {
        this.config = config;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Temporary files skip the match check, so they are always accepted.
        if (!name.endsWith(".tmp")) {
            for (String filename : config.videoDirs) {
                if (filename != null
                        && config.server.matchesFileName(name,
                        filename)) {
                    return false;
                }
            }
        }
        return true;
    }
}
