/*
 * Accepts only non-null names ending in ".xml"; the match is case-sensitive, so "list.XML" is
 * rejected, and the directory argument is ignored.
 */
package com.pelmezo.ktvdaren.services;

import java.io.File;
import java.io.FilenameFilter;

class XmlFileFilter implements FilenameFilter {
    final KtvdarenResidentServer.ServiceBinder owner;

    XmlFileFilter(KtvdarenResidentServer.ServiceBinder owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (filename != null && filename.endsWith(".xml"));
    }

}
