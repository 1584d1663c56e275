/*
 * Fragment helper that shows a short toast with the given text, using its host activity as the
 * context.
 */
package com.pelmezo.ktvdaren.activities;

import android.support.v4.app.Fragment;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class ToastFragment extends Fragment
{

    public void showToast(CharSequence text)
    {
        ToastUtils.showShort(getActivity(), text);
    }

}
