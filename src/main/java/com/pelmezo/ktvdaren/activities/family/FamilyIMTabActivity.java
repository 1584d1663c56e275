/*
 * Conversation screen for the family IM tab. It reserves a density-scaled header height and
 * ignores title updates.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pelmezo.ktvdaren.activities.ConversationActivity;

public class FamilyIMTabActivity extends ConversationActivity {

    @Override
    public int getTopHeadHeight() {

        final Resources r = getResources();
        final DisplayMetrics displayMetrics = r.getDisplayMetrics();
        final float density = displayMetrics.density / 1.5f;
        // At density 3.0 this gives 648 px.
        return (int)(324 * density);
    }

    @Override
    public void updateTitle(String session) {
    }

}
