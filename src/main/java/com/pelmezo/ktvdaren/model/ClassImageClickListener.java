/*
 * Click handler for the two class images of an AccompanyNormalClassItemView that forwards the
 * matching track to the hosting DiangeTabActivityStyle2.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.DiangeTabActivityStyle2;
import com.pelmezo.ktvdarenlib.model.Track;

class ClassImageClickListener implements View.OnClickListener
{
    final AccompanyNormalClassItemView itemView;

    ClassImageClickListener(AccompanyNormalClassItemView itemView)
    {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View view)
    {
        Track track = null;
        switch (view.getId())
        {
            case R.id.accompany_class_item_image0:
                track = itemView.items[0];
                break;
            case R.id.accompany_class_item_image1:
                track = itemView.items[1];
                break;
            // Any other view id leaves track null, and that null is still forwarded.
            default:
        }
        Context context = itemView.getContext();
        // Hosts of any other type ignore the click.
        if (context != null && context instanceof DiangeTabActivityStyle2)
        {
            ((DiangeTabActivityStyle2) context).onAccompanyClassClick(track);
        }
    }
}
