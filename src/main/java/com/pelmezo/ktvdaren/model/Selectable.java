/*
 * Lets a component ask whether the entry at a given index may be selected.
 */
package com.pelmezo.ktvdaren.model;

public interface Selectable {

    boolean isSelectable(int index);
}
