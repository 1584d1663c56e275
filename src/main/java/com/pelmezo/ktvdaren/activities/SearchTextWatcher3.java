/*
 * Drives live search from the search field. New non-empty text switches the activity to mode 1,
 * stores the text as the keyword and schedules refreshTask 200 ms later. Clearing the field
 * switches to mode 0 and schedules the same task. Removing pending callbacks first means only the
 * last change within 200 ms runs.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

// 实时搜索逻辑
class SearchTextWatcher3 implements TextWatcher {
    final FriendsSearchTabActivity activity;

    SearchTextWatcher3(FriendsSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("FriendSearchTabActivity", "onTextChanged = " + s
                + "   start = " + start + "   before = " + before
                + "   count = " + count);
        // Text equal to the stored keyword starts nothing, so setting the same string again does
        // not search again.
        if (s.length() > 0 && !activity.keyword.equals(s.toString())) {
            Log.d("FriendSearchTabActivity", "重新检索");
            activity.switchMode(1);
            activity.keyword = s.toString();
            if (!activity.searchEdit.hasFocus()) {
                activity.searchEdit.setFocusable(true);
                activity.searchEdit.requestFocus();
                activity.searchEdit.requestFocusFromTouch();
            }
            // Places the cursor at the end of the keyword.
            activity.searchEdit.setSelection(activity.keyword.length());
            activity.handler.removeCallbacks(activity.refreshTask);
            activity.handler.postDelayed(activity.refreshTask, 200);
        } else if (s.length() == 0 && before > 0 && count == 0) {
            Log.d("FriendSearchTabActivity", "返回所有好友页面");
            activity.switchMode(0);
            activity.keyword = "";
            activity.handler.removeCallbacks(activity.refreshTask);
            activity.handler.postDelayed(activity.refreshTask, 200);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
