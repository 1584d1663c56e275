/*
 * Opens the family's IM conversation when any item in the family message panel is tapped, whatever
 * its position.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.activities.IMConversationActivity;

/**
 * 家族消息面板点击事件
 * 
 *
 */
class FamilyConversationClickListener implements android.widget.AdapterView.OnItemClickListener {

    final FamilyActivityGroup group;

    FamilyConversationClickListener(FamilyActivityGroup group) {
        this.group = group;
    }
  
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("FamilyActivityGroupLog", "会话选项点击");
        // Nothing opens until a conversation id is known, since a negative id means none. Nothing
        // opens while userRole is 0, which FamilyDataCallback sets for a user found in none of the
        // family's lists.
        if (group.conversationId < 0 || group.userRole == 0) {
            return;
        }
        Intent intent = new Intent();
        IMConversationActivity.putConversationExtras(intent, group.conversationId, 6,
                group.familyName, group.familyId, 0);
        intent.setClass(group, IMConversationActivity.class);
        group.startActivity(intent);
    }

}
