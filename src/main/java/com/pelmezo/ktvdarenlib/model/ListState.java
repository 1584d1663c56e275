/*
 * Holds the mutable state of one paged list entry: key, name, title, subtitle, description, image
 * URL, page and page size, count, total, status, level and an enabled flag. Nothing here keeps
 * page, count and total consistent with one another; callers set each field themselves.
 */
package com.pelmezo.ktvdarenlib.model;

public class ListState {
    private int key;
    private String name;
    private String imageUrl;
    /**
     * Defaults to 1, not 0, so a freshly created state reports page 1.
     */
    private int page = 1;
    /**
     * Defaults to 1 rather than 0, so a fresh state never reports a page size of zero.
     */
    private int pageSize = 1;
    private String description;
    private int count;
    private int total;
    private int status;
    private int level;
    private String title;
    private String subtitle;
    private boolean enabled;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Never returns null: an unset description reads as "", so callers can display or compare it
     * directly.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
