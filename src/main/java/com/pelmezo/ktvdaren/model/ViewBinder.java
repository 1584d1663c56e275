/*
 * Callback taking a clicked view, its item view, a T item and extras.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

public interface ViewBinder<T> {
    void bind(View viewClicked, View itemView, T item, Object... extras);
}
