/*
 * Sends a request from a RequestSpec, then ignores both its CodeHolder answer and any VolleyError.
 * It keeps the manager it was created with.
 */
package com.pelmezo.ktvdarenlib.download;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.CodeHolder;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class EmptyItemCallback extends ApiRequest2<CodeHolder> {

    @Override
    public void handleSuccess(CodeHolder codeHolder) {

    }

    @Override
    public void handleError(VolleyError error, boolean isImpl) {

    }

    final AccompanyDownloadManager manager;

    EmptyItemCallback(AccompanyDownloadManager manager, RequestSpec spec) {

        super(spec);
        this.manager = manager;
    }
}
