/*
 * Pairs an integer code with a display label; both are set only in the constructor, and only the
 * label can be read back.
 */
package com.pelmezo.ktvdarenlib.model;

public class Option {
    private int code;
    private String label;

    public Option(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
