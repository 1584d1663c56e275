/*
 * Runs the owning EmailAutoCompleteTextView's filtering again on its current text whenever the
 * view gains focus, so suggestions come back for text already typed.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class EmailFocusListener implements View.OnFocusChangeListener {
    final EmailAutoCompleteTextView view;

    EmailFocusListener(EmailAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            String curText = this.view.getText().toString();
            // Empty text is skipped, so focusing a blank field does not filter.
            if(!("").equals(curText)) {
                this.view.performFiltering(curText, 0);
            }
        }
    }
}
