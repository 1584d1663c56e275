/*
 * Animated popup for member actions, tied to the members activity. It hands its view, layout and
 * in and out animation resources to AnimatedPopup and does nothing extra when dismissed.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class MemberActionDialog extends AnimatedPopup {
    final FamilyMembersActivity owner;

    MemberActionDialog(FamilyMembersActivity familyMembersActivity, Context context, View view, FrameLayout.LayoutParams layoutParams, int inAnimRes, int outAnimRes) {
        super(context, view, layoutParams, inAnimRes, outAnimRes);
        this.owner = familyMembersActivity;
    }

    @Override // com.pelmezo.ktvdaren.popup.AnimatedPopup
    public void onDismissed() {
    }
}
