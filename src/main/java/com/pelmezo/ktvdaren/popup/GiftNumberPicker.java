package com.pelmezo.ktvdaren.popup;

import android.content.Context;

/**
 * Picker that writes the selected number back into the gift's count field.
 */
class GiftNumberPicker extends NumberPickerDialog {
    final GiftPopup giftPopup;

    GiftNumberPicker(GiftPopup giftpopup, Context context, int ai[], int i)
    {
        super(context, ai, i);
        giftPopup = giftpopup;
    }

    @Override
    public void onValueSelected(int i)
    {
        giftPopup.numberEdit.setText((new StringBuilder()).append("").append(i).toString());
    }
}
