/*
 * A named tag with an id and a list of items parsed from comma-separated text; two tags are equal
 * when their ids match.
 */
package com.pelmezo.ktvdarenlib.model.song;

public class MusicTag {
    private String name;
    private String id;
    private String[] items;

    public MusicTag(String name, String items, String id) {
        this.name = name;
        this.id = id;
        setItems(items);
    }

    public void setItems(String items) {
        if (items == null || "".equals(items)){
            this.items = null;
        } else {
            // Only the whole string is trimmed, so spaces after commas stay inside the items: " a,
            // b " gives "a" and " b".
            this.items = items.trim().split(",");
        }
    }

    public String[] getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        else if (obj instanceof MusicTag){
            String id = this.id;
            // A null id makes the tag unequal to every other tag, itself included.
            return id != null && id.equals(((MusicTag)obj).id);
        }
        return false;
    }
}
