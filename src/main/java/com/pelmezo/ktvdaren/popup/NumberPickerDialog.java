/*
 * Shows a dialog whose NumberPicker steps through the indexes of an int array while displaying the
 * array's values, and reports the chosen value when OK is pressed.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.R;

import android.widget.NumberPicker;

public abstract class NumberPickerDialog extends Dialog implements android.view.View.OnClickListener {
	private NumberPicker picker;
	private int[] values;
	
	public abstract void onValueSelected(int value);
	
	public NumberPickerDialog(Context context, int[] v, int defaultValue) {
		super(context, R.style.number_picker_dialog);
		setContentView(R.layout.number_picker_dlg);
		picker = (NumberPicker) findViewById(R.id.number_picker_dlg_numberPicker1);
		findViewById(R.id.number_picker_dlg_btnOK).setOnClickListener(this);
		
		values = v;
		// The picker works on indexes 0 to length-1. defaultValue is an index as well, so values
		// {5,10,15} with default 1 start on "10".
		picker.setMaxValue(values.length - 1);
		picker.setMinValue(0);		
		picker.setValue(defaultValue);
		String[] pa=new String[values.length];
		for(int i=0;i<pa.length;i++){
			pa[i]=values[i]+"";
		}
		picker.setDisplayedValues(pa);
		picker.setFocusable(true);         
		picker.setFocusableInTouchMode(true);		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.number_picker_dlg_btnOK:
			if (values == null) {
				onValueSelected(picker.getValue());
			}
			else {				 
				// Maps the chosen index back to its value, so index 1 reports 10, and then the
				// dialog closes.
				onValueSelected(values[picker.getValue()]);
			}
			dismiss();
			break;
		}
	}
}
