/*
 * Contract for a component that holds one selected item index, can clear it and can announce a
 * change.
 */
package com.pelmezo.ktvdaren.model;

public interface ItemController {
    void setSelectedIndex(int index);

    void clearSelection();

    void notifySelectionChanged();

    int getSelectedIndex();
}
