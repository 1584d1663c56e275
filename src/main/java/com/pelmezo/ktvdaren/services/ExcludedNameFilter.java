/*
 * Cleanup-time filename filter: a name is rejected when it does not end in ".tmp" and
 * server.matchesFileName pairs it with any non-null entry of config.audioDirs; all ".tmp" names
 * pass.
 */
package com.pelmezo.ktvdaren.services;

import java.io.File;
import java.io.FilenameFilter;

class ExcludedNameFilter
        implements FilenameFilter {
    final KtvdarenResidentServer.CleanupThread config;

    ExcludedNameFilter(KtvdarenResidentServer.CleanupThread config) {
        this.config = config;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (!name.endsWith(".tmp")) {
            // Returns on the first match; null entries in audioDirs are skipped, not matched.
            for (String filename : config.audioDirs) {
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
