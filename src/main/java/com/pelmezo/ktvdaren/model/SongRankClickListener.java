/*
 * Opens SongRankListActivity for an AccompanyItemView's track, but only when the view has a track
 * and its index is 0. The bundle carries bzid parsed from getFileName, the caption as musicName
 * and the entity itself.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmezo.ktvdaren.activities.SongRankListActivity;

class SongRankClickListener implements View.OnClickListener
{

    final AccompanyItemView itemView;

    SongRankClickListener(AccompanyItemView itemView)
    {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v)
    {
        if (itemView.accompanyEntity != null && itemView.index == 0)
        {
            Bundle bundle = new Bundle();
            int begin = itemView.accompanyEntity.getPath().lastIndexOf("/");
            int bzid = Integer.parseInt(itemView.accompanyEntity.getPath()
                    .substring(begin + 1,
                            itemView.accompanyEntity.getPath().length() - 4));

            // Integer.parseInt throws NumberFormatException when the file name is not a plain
            // integer, so the click would fail before the activity starts.
            bundle.putInt("bzid",
                    Integer.parseInt(itemView.accompanyEntity
                            .getFileName()));
            bundle.putString("musicName",
                    itemView.accompanyEntity.getCaption());
            // The entity travels as a Serializable extra under the key AccompanyEntity.
            bundle.putSerializable("AccompanyEntity",
                    itemView.accompanyEntity);
            Intent intent = new Intent(itemView.context,
                    SongRankListActivity.class);
            intent.putExtras(bundle);
            itemView.context.startActivity(intent);
        }
    }
}
