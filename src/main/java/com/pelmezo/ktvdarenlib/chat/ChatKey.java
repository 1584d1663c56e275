/*
 * The private constructor means every instance comes from create or copy, so each one passes the
 * checks in create. For example, create(0, "a", "b") and create(5, "", "b") return null, while
 * create(5, "a", "b") returns a key.
 */
package com.pelmezo.ktvdarenlib.chat;

/**
 * <code>ChatKey</code> is an immutable id/name/path triple;
 * {@link #create(int, String, String)} returns null for invalid values.
 */
public class ChatKey {
    private final int id;
    private final String name;
    private final String path;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Cloning builds a new ChatKey through copy rather than Object.clone, and the new key
        // shares the same name and path strings.
        return copy();
    }

    private ChatKey(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public static ChatKey create(int id, String name, String path) {
        if (id == 0 || name == null || "".equals(name)
                || path == null || "".equals(path))
            return null;
        return new ChatKey(id, name, path);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    protected ChatKey copy() throws CloneNotSupportedException {
        return new ChatKey(id, name, path);
    }
}
