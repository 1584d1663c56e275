/*
 * Single-method callback whose onComplete takes no arguments and returns nothing.
 */
package com.pelmezo.ktvdaren.model;

public interface OnCompleteListener {
    void onComplete();
}
