/*
 * Starts KongjianActivity for the user of a chorus work item when its view is tapped. It acts only
 * when the item is set, the view's direct parent is a ListView and that list's context is an
 * Activity. In every other case the click is ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.pelmezo.ktvdaren.activities.KongjianActivity;

class ChorusWorkClickListener implements View.OnClickListener {
    final ChorusZuopinItemView itemView;


    ChorusWorkClickListener(ChorusZuopinItemView itemView) {
        this.itemView = itemView;
    }


    @Override
    public void onClick(View v) {
        if (itemView.item == null) {
            return;
        }

        // The Activity comes from the parent ListView's context. A view that is detached, or held
        // in any other kind of parent, therefore starts nothing.
        ViewParent parent = itemView.getParent();
        if (parent == null || !(parent instanceof ListView)) {
            return;
        }

        Context context = ((ListView) parent).getContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        // The keys and the value 2 for WoStatus are passed as they stand. The user id and name
        // come from the item at the moment of the click.
        Bundle bundle = new Bundle();
        bundle.putInt("WoStatus", 2);
        bundle.putInt("UserId", itemView.item.getUserId());
        bundle.putString("UserName", itemView.item.getUserName());
        Intent intent = new Intent(context, KongjianActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivity(intent);
    }
}
