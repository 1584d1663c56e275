/*
 * Drives the families search box from its text: typing a new keyword switches the activity to
 * search mode 3, and clearing the field returns it to mode 1.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdarenlib.util.Logger2;

class FamilySearchWatcher implements TextWatcher {
    final FamiliesAty owner;

    FamilySearchWatcher(FamiliesAty aty) {
        this.owner = aty;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger2.log("FamiliesAtyTAG", "onTextChanged = " + s + "   start = " + start + "   before = " + before + "   count = " + count);
        // owner.keyword must not be null here. Text equal to the current keyword starts no new
        // search; otherwise the old search is reset before the new keyword is stored.
        if (s.length() > 0 && !this.owner.keyword.equals(s.toString())) {
            Logger2.log("FamiliesAtyTAG", "重新检索");
            this.owner.resetSearch();
            this.owner.setSearchMode(3);
            this.owner.keyword = s.toString();
            if (!this.owner.searchEdit.hasFocus()) {
                this.owner.searchEdit.setFocusable(true);
                this.owner.searchEdit.requestFocus();
                this.owner.searchEdit.requestFocusFromTouch();
            }
            // Puts the cursor at the end of the text, whose length equals the new keyword's.
            this.owner.searchEdit.setSelection(this.owner.keyword.length());
        } else if (s.length() == 0 && before > 0 && count == 0) {
            Logger2.log("FamiliesAtyTAG", "返回历史提示页面");
            this.owner.resetSearch();
            this.owner.setSearchMode(1);
            this.owner.keyword = "";
        }
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
    }
}
