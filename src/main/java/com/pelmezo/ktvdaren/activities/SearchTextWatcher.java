/*
 * Filters the activity's accompaniment list as the search text changes. Each change shows the
 * clear button for non-empty text, hides it (keeping its layout space) for empty text, and passes
 * the text to the adapter's filter. Only onTextChanged does any work.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;

import com.pelmezo.ktvdaren.adapter.AccompanyFilterAdapter;

/**
 * 搜索框文本动态变化监听器
 *
 */
class SearchTextWatcher implements TextWatcher
{
    final YidianTabActivity activity;

    SearchTextWatcher(YidianTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence str, int start, int count, int after)
    {
    }

    /**
     * 文本一有变化，进行过滤
     */
    @Override
    public void onTextChanged(CharSequence str, int start, int before,
                              int count)
    {
        if(str.length()>0){
            activity.clearButton.setVisibility(View.VISIBLE);
        }
        else{
            activity.clearButton.setVisibility(View.INVISIBLE);
        }
        // The adapter and its filter are both checked; if either is null, the change only updates
        // the clear button.
        AccompanyFilterAdapter adapter = activity.adapter;
        if (adapter != null)
        {
            Filter f = adapter.getFilter();
            if (f != null)
            {
                // Filter.filter runs asynchronously and publishes its results to the adapter, so
                // the list updates after this call returns.
                f.filter(str);
            }
        }
    }
}
