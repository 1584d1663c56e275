/*
 * Email field whose suggestion list is rebuilt on every filter pass: the text before the at sign
 * is joined with each entry of a fixed domain list. The stock ArrayAdapter filter then narrows the
 * list, and focus changes go to EmailFocusListener.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * Email field that offers the common mail domains after the name typed so far.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = { "@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com",
            "@gmail.com", "@hotmail.com", "@yahoo.com" };

    private final ArrayAdapter<String> adapter;

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
        setAdapter(adapter);
        // With a threshold of 1, suggestions appear from the first typed character.
        setThreshold(1);
        setOnFocusChangeListener(new EmailFocusListener(this));
    }

    /**
     * Offers the name part of the text with each domain; the adapter's filter then keeps those
     * that start with the whole text.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String s = text.toString();
        int at = s.indexOf('@');
        String name = at < 0 ? s : s.substring(0, at);
        // Notifications are held back while the list is cleared and refilled, then sent once.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        // Empty text, or text that starts with the at sign, leaves the list empty.
        if (name.length() > 0) {
            for (String domain : DOMAINS) {
                adapter.add(name + domain);
            }
        }
        adapter.notifyDataSetChanged();
        super.performFiltering(text, keyCode);
    }
}
