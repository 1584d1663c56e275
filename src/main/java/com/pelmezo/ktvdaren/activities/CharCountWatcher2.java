package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the popup's counter, shown as count/30, in step with the title field; typing "abc" shows
 * 3/30. The field's length filter keeps the count at 30 or below.
 */
class CharCountWatcher2 implements TextWatcher
{
    final InputSongTitlePopup popup;

    CharCountWatcher2(InputSongTitlePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        int charCount = s.length();
        popup.charCountView.setText(charCount + "/30");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
