/*
 * Click handler bound to one Option of a PointerPopupWindow. It forwards that option to the
 * popup's listener when one is set, then dismisses the popup, and dismiss also drops that
 * listener.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdarenlib.model.Option;

class PointerItemClickListener implements View.OnClickListener {

    final PointerPopupWindow popup;
    final Option item;

    PointerItemClickListener(PointerPopupWindow popup, Option item) {
        this.popup = popup;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (popup.itemClickListener != null) {
            popup.itemClickListener.onItemClick(item);
        }
        popup.dismiss();
    }
}
