/*
 * Search box watcher that shows the clear button while there is text and passes the text to the
 * members adapter's filter. The first onTextChanged call only sets isReady and does not filter, so
 * the first change after setup is not filtered.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;

class SearchTextWatcher2 implements TextWatcher {
    final FamilyMembersActivity activity;


    SearchTextWatcher2(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int in, int count) {
        if (s.length() > 0) {
            activity.searchClearView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            activity.searchClearView.setVisibility(View.INVISIBLE);
        }
        if (activity.isReady) {
            if (activity.membersAdapter != null) {
                final Filter filter = activity.membersAdapter.getFilter();
                if (filter != null) {
                    filter.filter(s);
                }
            }
        } else {
            activity.isReady = true;
        }
    }
}
