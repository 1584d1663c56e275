/*
 * Caps the UTF-8 byte length of GroupNamePopup's input field at the popup's maxBytes.
 * beforeTextChanged saves the text as it was before each edit. onTextChanged compares byte lengths
 * and restores that saved text when an edit crosses the limit.
 */
package com.pelmezo.ktvdaren.popup;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;

class ByteLimitTextWatcher implements TextWatcher {
    final com.pelmezo.ktvdaren.popup.GroupNamePopup popup;
    /**
     * Text before the latest edit. It is set by beforeTextChanged, which TextWatcher always calls
     * before onTextChanged.
     */
    private String previousText;

    ByteLimitTextWatcher(com.pelmezo.ktvdaren.popup.GroupNamePopup groupNamePopup) {
        super();
        popup = groupNamePopup;
        previousText = "";
    }

    public void afterTextChanged(Editable editable) {
        Log.d("NewAlbumPopupWindowLOG", (new StringBuilder()).append("afterTextChanged = ").append(editable).toString());
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        Log.d("NewAlbumPopupWindowLOG", (new StringBuilder()).append("beforeTextChanged = ").append(charSequence).append("   start = ").append(start).toString());
        previousText = charSequence.toString();
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        Log.d("NewAlbumPopupWindowLOG", (new StringBuilder()).append("onTextChanged = ").append(charSequence).append("   start = ").append(start).toString());
        if(charSequence.length() > 0)
            try
            {
                // Reverts only the edit that crosses the limit. With maxBytes 30 and three UTF-8
                // bytes per CJK character, ten characters (30 bytes) pass and an eleventh (33
                // bytes) is reverted. The setText below re-enters this watcher with previousText
                // holding the over-limit text, so the nested call does not revert again.
                if(previousText.getBytes("utf-8").length <= popup.maxBytes && charSequence.toString().getBytes("utf-8").length > popup.maxBytes)
                {
                    popup.inputEdit.setText(previousText);
                    // start is also an offset within previousText, so the caret returns to where
                    // the rejected edit began.
                    popup.inputEdit.setSelection(start);
                    ToastUtils.showShort(popup.context, "输入的字符超过限制");
                }
            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
    }
}
