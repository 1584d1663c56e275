/*
 * Caps the content field by UTF-8 byte length. beforeTextChanged saves the old text, and
 * afterTextChanged puts it back with a toast when the new text is longer than activity.maxLength
 * bytes.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;

/**
 * text watcher to check max length allowed
 *
 */
class MaxLengthWatcher implements TextWatcher {
    private String previousText;    
    final FamilyPostContentActivity activity;
    
    MaxLengthWatcher(FamilyPostContentActivity a) {
        activity = a;
        previousText = "";
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // in case max length exceeded
        try {
            // Bytes are counted, not characters: a common Chinese character takes 3 bytes in
            // UTF-8, so a maxLength of 300 fits only 100 of them.
            if (s.toString().getBytes("UTF-8").length > activity.maxLength) {
                activity.contentEdit.setText(previousText);
                ToastUtils.showShort(activity, "超过内容最大字数");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
