/*
 * Volley request that yields the raw response bytes and passes each outcome to two optional
 * listeners, an AbstractTask and an AbstractCallback. The AbstractCallback also receives the
 * params set by setParams or enqueue. Parsing calls onParse on both listeners, then delivery calls
 * onResponse, onTimeout or onResponse(null). After delivery both listener fields are cleared, so a
 * later delivery reaches neither. enqueue stores its param and adds the request to the queue held
 * by NetworkManager.
 */
package com.pelmezo.ktvdarenlib.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.TimeoutError;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

import java.util.Map;

public class BytesRequest extends Request<byte[]> {
    private final String TAG = BytesRequest.class.getSimpleName();

    private AbstractCallback failureListener;
    private AbstractTask successListener;
    private int method;
    private String url;

    private Map<String, String> headers = null;

    /**
     * Handed back to the AbstractCallback with every callback; stays null until setParams or
     * enqueue runs.
     */
    private Object[] params = null;

    @Override
    protected void deliverResponse(byte[] response) {
        notifyResponse(response);
    }

    public BytesRequest(
            int method
            , String url
            , Map<String, String> headers
            , AbstractTask successListener
            , AbstractCallback failureListener
            , int max_retries
    ) {
        // No Volley error listener is passed, because deliverError is overridden and routes errors
        // to the two listeners itself.
        super(method, url, null);
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.successListener = successListener;
        this.failureListener = failureListener;

        // Volley's DefaultRetryPolicy starts at 5000 ms and, with multiplier 1, adds the current
        // timeout on each retry, so with max_retries 1 the second attempt gets 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, max_retries, 1f));
    }

    public BytesRequest(
            int method
            , String url
            , Map<String, String> headers
            , AbstractTask successListener
            , AbstractCallback failureListener
    ) {
        // Defaults to one retry.
        this(method, url, headers, successListener, failureListener, 1);
    }

    public BytesRequest(RequestSpec spec, AbstractTask successListener, AbstractCallback failureListener, int retries) {
        // The spec's params map goes in as the headers argument, so it is what getParams returns.
        this(spec.getMethod(), spec.getUrl(), spec.getParams(), successListener, failureListener, retries);
    }

    public BytesRequest(RequestSpec spec, AbstractTask successListener, AbstractCallback failureListener) {
        this(spec, successListener, failureListener, 1);
    }

    public void setParams(Object... params) {
        this.params = params;
    }

    @Override
    protected final Map<String, String> getParams()
            throws AuthFailureError {
        return headers;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Volley calls this on a worker thread, so the onParse callbacks run off the main
        // thread, before delivery.
        if(successListener!=null)
            successListener.onParse(response.data);
        if(failureListener!=null)
            failureListener.onParse(response.data, params);
        // The cache entry is built from the response headers, so Volley caching follows the
        // server's cache directives.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // A timeout goes to onTimeout, and every other error is reported as
        // onResponse(null). Callers must therefore treat a null response as a failure.
        if(error!=null && error instanceof TimeoutError){
            if(successListener!=null)
                successListener.onTimeout();
            if (failureListener != null)
                failureListener.onTimeout(params);
        }else{
            if(successListener!=null)
                successListener.onResponse(null);
            if (failureListener != null)
                failureListener.onResponse(null, params);
        }
        // Cleared so that a repeated delivery after an error reaches neither listener.
        successListener = null;
        failureListener = null;
    }

    /**
     * Both listeners get the same array, and the callback also gets params.
     */
    protected void notifyResponse(byte[] response) {
        if(successListener!=null)
            successListener.onResponse(response);
        if (failureListener != null)
            failureListener.onResponse(response, params);
        successListener = null;
        failureListener = null;
    }

    public void enqueue(Object param) {
        // Because param is typed Object, the varargs call wraps it, so params becomes a
        // one-element array even when param is null.
        this.setParams(param);
        NetworkManager.getInstance().getRequestQueue().add(this);
    }

}
