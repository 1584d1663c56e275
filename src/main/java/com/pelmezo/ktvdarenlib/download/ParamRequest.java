package com.pelmezo.ktvdarenlib.download;

import java.util.Map;

/**
 * Request with a key and headers; both stay null, since nothing here assigns them.
 */
public class ParamRequest extends RoomSession.Request {

    private String requestKey;
    private Map<String, String> headers;


    public Map<String, String> getHeaders() {

        return headers;
    }

    public String getRequestKey() {

        return requestKey;
    }

    protected ParamRequest() {

        super(null, null, null, 0l);

    }
}
