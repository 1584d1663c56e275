/*
 * Keeps chatBar.contentText in step with the chat input and logs each inserted piece of text.
 * TextWatcher calls arrive as beforeTextChanged, onTextChanged, afterTextChanged, so selectedStart
 * is set just before it is logged. The stored contentText is still the previous text while
 * onTextChanged runs.
 */
package com.pelmezo.ktvdaren.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class ChatBarTextWatcher implements TextWatcher {
    final ChatBar chatBar;

    private String strChangedAfter;
    private int selectedStart;
    private int position;

    ChatBarTextWatcher(ChatBar chatBar) {
        this.chatBar = chatBar;
        position = 0;
        strChangedAfter = "";
        selectedStart = 0;
    }


    /**
     * 文本被删除、或插入时被回调。
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 如果你编辑的东西和原来的一样，就返回了
        if (chatBar.contentText.equals(s.toString())) {
            // Reached when the new text equals the stored contentText. That field must be
            // non-null, since equals is called on it.
            return;
        }

        // 获得新插入的文本
        strChangedAfter = s.toString().substring(start, start + count);
        // strChangedAfter holds only the inserted text: typing "c" after "ab" gives start 2 and
        // count 1, so it is "c". A pure deletion has count 0, so it is empty.
        Log.d(chatBar.logTag, "mStrChangedAfter = " + strChangedAfter
                + "    mSelectedStart = " + selectedStart);
    }


    /**
     * 文本变化前被回调。
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // 被替换文本的结束位置
        selectedStart = start + count;
    }


    /**
     * 文本被修改、或重设后调用。
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // This is the only place contentText is updated, so the equality check in onTextChanged
        // always compares against the text from before the current edit.
        chatBar.contentText = editable.toString();
    }
}
