/*
 * Toggles a recommended friend's selection when its grid cell is tapped: the flag at that position
 * flips, and the cell's check image swaps between the selected and unselected circles. The back
 * listener and FriendsAttentionTask read these flags to decide whom to follow.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

class FriendsRecmdItemClickListener implements AdapterView.OnItemClickListener {
    final FriendsRecmdDialogAty activity;

    FriendsRecmdItemClickListener(FriendsRecmdDialogAty activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ImageView img = (ImageView) view.findViewById(R.id.img_check_attention);
        // position indexes flags directly, so flags must cover every adapter position.
        if (!activity.flags[position]) {
            img.setImageResource(R.drawable.checkbox_circle_selected);
            activity.flags[position] = true;
        } else {
            img.setImageResource(R.drawable.checkbox_circle);
            activity.flags[position] = false;
        }
    }
}
