/*
 * Plain list preloaded with two index file names, index.html then index.htm.
 */
package com.pelmezo.ktvdarenlib.download;

import java.util.ArrayList;

final class DefaultIndexFiles extends ArrayList<String> {
    DefaultIndexFiles() {
        add("index.html");
        add("index.htm");
    }
}
