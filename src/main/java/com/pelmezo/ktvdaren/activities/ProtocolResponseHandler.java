/*
 * Task callbacks for the protocol text request. The response bytes are passed straight to
 * writeCachedProtocol; the timeout and parse callbacks do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.AbstractTask;

class ProtocolResponseHandler extends AbstractTask {

    final MoreProtocolActivity activity;

    ProtocolResponseHandler(MoreProtocolActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResponse(byte[] response) {
        this.activity.writeCachedProtocol(response);
    }

    @Override
    public void onTimeout() {
    }


    @Override
    public void onParse(byte[] response) {
    }


}
