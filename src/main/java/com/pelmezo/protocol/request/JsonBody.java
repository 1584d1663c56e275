/*
 * Turns a JSONObject into an HttpEntity that can be passed as the body of an HttpRequest; the text
 * is taken once, at construction, so later changes to the object are not sent.
 */
package com.pelmezo.protocol.request;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A JSON request body, sent as UTF-8 with the content type application/json.
 */
public class JsonBody extends StringEntity {

    public JsonBody(JSONObject json) {
        super(json.toString(), ContentType.APPLICATION_JSON);
    }
}
