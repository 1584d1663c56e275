/*
 * Starts multi-select on a long press. Outside edit mode, a long press on a list item below the
 * headers switches the activity into edit mode and marks that row's track selected in both the
 * activity and the row view. Every long press is reported as handled, so no click follows it.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

/**
 * 伴奏列表item的长按事件监听器
 */
class AccompanyItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final YidianTabActivity activity;

    AccompanyItemLongClickListener(YidianTabActivity yidianTabActivity)
    {
        activity = yidianTabActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        if(activity.editMode){
            return true;
        }

        // Header rows are excluded, so the fixed entries never start edit mode.
        if (pos >= activity.listView.getHeaderViewsCount())
        {
            // Converts the adapter position to an on-screen child index. If the child is null,
            // edit mode is not entered.
            View childView=activity.listView.getChildAt(pos - activity.listView.getFirstVisiblePosition());
            if(childView!=null){
                if( childView instanceof NewAccompanyItemView){
                    activity.enterEditMode();
                    NewAccompanyItemView accItemView=(NewAccompanyItemView)childView;
                    AccompanyTrack entity = accItemView.getAccompanyEntity();

                    activity.setTrackSelected(entity, true);
                    accItemView.setAccompanySelected(true);
                }
            }
        }
        return true;
    }
}
