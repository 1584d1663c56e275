/*
 * A NumberPickerDialog over the preset gift counts that writes the chosen value into GiftPopup's
 * number field as text, for example 520 as "520".
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;

class GiftNumberPicker extends NumberPickerDialog {
    final GiftPopup giftPopup;

    GiftNumberPicker(GiftPopup popup, Context context, int values[], int defaultValue)
    {
        super(context, values, defaultValue);
        giftPopup = popup;
    }

    @Override
    public void onValueSelected(int value)
    {
        giftPopup.numberEdit.setText((new StringBuilder()).append("").append(value).toString());
    }
}
