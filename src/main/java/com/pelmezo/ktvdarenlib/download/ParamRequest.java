package com.pelmezo.ktvdarenlib.download;

import java.util.Map;

/**
 * A handler's answer that has MediaHttpServer resolve another path (the request key) with these
 * headers. Both stay null, since nothing here assigns them.
 */
public class ParamRequest extends HttpServerBase.HttpResponse {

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
