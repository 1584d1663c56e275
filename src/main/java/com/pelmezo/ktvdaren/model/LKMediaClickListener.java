/*
 * Routes clicks on a LKMeidaItemView to whichever box tab activity hosts it, along with the item's
 * media. The YiLu tab gets the clicked view to anchor an item menu, and the YiDian tab gets the
 * clicked control's id to act on directly. Any other host ignores the click.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.box.ThunderBoxLKYiDianTabActivity;
import com.pelmezo.ktvdaren.box.ThunderBoxLKYiLuTabActivity;

class LKMediaClickListener implements View.OnClickListener {
    final LKMeidaItemView view;

    LKMediaClickListener(LKMeidaItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Context context = view.getContext();
        if(context instanceof ThunderBoxLKYiLuTabActivity) {
            ((ThunderBoxLKYiLuTabActivity)context).showItemMenu(v, view.media);
        } else if(context instanceof ThunderBoxLKYiDianTabActivity) {
            ((ThunderBoxLKYiDianTabActivity)context).onMenuAction(v.getId(), view.media);
        }
    }
}
