/*
 * Describes one HTTP call as final public fields that the sender reads; the two constructors
 * differ only in whether a body entity is given. The nested HttpCallback is the listener the
 * dispatcher reports to, split into a worker-thread step that gets the raw text and a main-thread
 * step that gets the verdict.
 */
package com.pelmezo.protocol.request;

import com.pelmezo.net.HttpHelper.HttpMethod;

import org.apache.http.HttpEntity;

/**
 * One HTTP call to the room server: method, base url, path, query (or form) pairs and an
 * optional body. {@link com.pelmezo.net.HttpHelper#sendRequest} sends it.
 */
public class HttpRequest {

    public final HttpMethod method;
    public final String baseUrl;
    public final String path;
    /** pairs of {name, value}; may be null */
    public final String[][] params;
    /** request body of a POST; null sends the params as a form */
    public final HttpEntity entity;

    /**
     * No body, so the params travel as the query or the form, by the entity field's rule.
     */
    public HttpRequest(HttpMethod method, String baseUrl, String path, String[][] params) {
        this(method, baseUrl, path, params, null);
    }

    public HttpRequest(HttpMethod method, String baseUrl, String path, String[][] params, HttpEntity entity) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.path = path;
        // The array is stored by reference, not copied, so changing it later changes this request
        // too.
        this.params = params;
        this.entity = entity;
    }

    /**
     * Told the outcome of a request by {@link com.pelmezo.command.HttpDispatcher}: onResponse on
     * the worker thread with the body (null when nothing came back), then onSuccess or onFailure
     * on the main thread.
     */
    public interface HttpCallback {
        /**
         * Gets the raw body before the verdict, so the caller can parse it off the main thread.
         */
        void onResponse(String response);

        void onSuccess();

        void onFailure();
    }
}
