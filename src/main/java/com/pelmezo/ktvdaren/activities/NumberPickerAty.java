/*
 * Shows a layout whose NumberPicker is limited to 0 through 20 and can take focus, including in
 * touch mode.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.os.Bundle;

import com.pelmezo.ktvdaren.R;

import android.widget.NumberPicker;

public class NumberPickerAty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.number_picker_aty);
	    NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker_numberPicker1);
        // The two bounds together allow 21 values.
        numberPicker.setMaxValue(20);
        numberPicker.setMinValue(0);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
	}

}
