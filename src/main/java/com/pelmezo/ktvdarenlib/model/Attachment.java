/*
 * Carries an attachment's title, URL, list index and timestamp as plain mutable fields, with no
 * validation or derived values.
 */
package com.pelmezo.ktvdarenlib.model;

public class Attachment {
    private String title;
    private String url;
    private int index;
    private long timestamp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
