/*
 * Base for Volley requests whose JSON body is parsed by fastjson into a CodeHolder subtype and
 * handed to a subclass through handleSuccess or handleError. The constructor adds the shared
 * parameters from RequestSpec to the URL and to the parameter map. dispatch tags the request and
 * adds it to NetworkManager's shared queue. On a worker thread, parseNetworkResponse decodes the
 * body and may write the raw bytes to an offline file named after the URL. Delivery then sorts the
 * parsed object by its code: code 2 means an expired session, a null object means empty data, and
 * any other code counts as success.
 */
package com.pelmezo.ktvdarenlib.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.NetworkManager.CacheMode;
import com.pelmezo.ktvdarenlib.util.CacheFileWriter;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Map;

public abstract class ApiRequest2<T extends CodeHolder> extends Request<T> {

    private final String tag = ApiRequest2.class.getSimpleName();

    private int method;
    private String url;
    private Map<String, String> headers;
    private TypeReference<T> parser;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    private boolean showErrorToast = true;

    /**
     * The session id is captured when the request is built. deliverResponse expires the session
     * only if this value still equals the current one, so a late reply cannot expire a login made
     * after the request was created.
     */
    private String sessionId = NetworkManager.getInstance().getSessionId();

    public ApiRequest2(CacheMode cacheMode, int method, String url, Map<String, String> headers, TypeReference<T> parser) {
        // Volley receives the URL with the common parameters appended. The url field keeps the
        // bare URL, and cacheFileName hashes that bare URL, so the cache file name does not depend
        // on those parameters.
        super(method, RequestSpec.appendCommonParams(method, url), null);
        this.method = method;
        this.cacheMode = cacheMode;
        this.url = url;
        // This map is what getParams returns, so it becomes the request parameters. It holds the
        // caller's map merged with the common parameters for this method.
        this.headers = RequestSpec.withCommonParams(method, headers);
        this.parser = parser;
        Logger2.log(tag, "url = " + url);
    }

    public ApiRequest2(CacheMode cacheMode, RequestSpec task, TypeReference<T> parser) {
        this(cacheMode, task.getMethod(), task.getUrl(), task.getParams(), parser);
    }

    @SuppressWarnings("unchecked")
    public ApiRequest2(CacheMode cacheMode, RequestSpec task) {
        // The parser comes from the spec through an unchecked cast, so the spec's parser must
        // actually produce T.
        this(cacheMode, task.getMethod(), task.getUrl(), task.getParams(), (TypeReference<T>) task.getParser());
    }

    @SuppressWarnings("unchecked")
    public ApiRequest2(RequestSpec task) {
        this(CacheMode.NO_CACHE, task.getMethod(), task.getUrl(), task.getParams(), (TypeReference<T>) task.getParser());
        // A request built from the spec alone never writes a cache file and shows no error toasts.
        setShowErrorToast(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response's Content-Type header.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T object = JSON.parseObject(body, parser);
            // The cache file is written only after parsing succeeds, so an unparseable body is
            // never stored. OVERRIDE and APPEND differ only in the last argument passed to
            // writeRecord.
            switch (cacheMode) {
            case OVERRIDE:
                CacheFileWriter.writeRecord(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(url), response.data,
                        0);
                break;
            case APPEND:
                CacheFileWriter.writeRecord(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(url), response.data,
                        1);
                break;
            default:
                break;
            }
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (getShowErrorToast()) {
            ToastUtils.showShort(AppContextHolder.appContext, "数据请求失败");
        }
        // Network and parse failures always reach the subclass with isSessionError false, whether
        // or not a toast was shown.
        handleError(error, false);
    }

    @Override
    protected void deliverResponse(T response) {
        if (response != null) {
            switch (response.getCode()) {
            // Code 2 marks an expired session. The subclass gets handleError with isSessionError
            // true and never sees handleSuccess.
            case 2:// SessionId expired
                if (sessionId != null && sessionId.equals(NetworkManager.getInstance().getSessionId())) {
                    AccountManager.getInstance().expireSession(AppContextHolder.appContext);
                }
                handleError(new VolleyError("登录信息过期"), true);
                break;
            default:
                handleSuccess(response);
                break;
            }
        } else {
            if (getShowErrorToast()) {
                ToastUtils.showShort(AppContextHolder.appContext, "数据为空");
            }
            // A null parsed object is treated as a failure, not passed to handleSuccess.
            handleError(new VolleyError("数据为空"), false);
        }
    }

    public abstract void handleSuccess(T response);

    public abstract void handleError(VolleyError error, boolean isSessionError);

    /**
     * The tag set here lets callers cancel every request sharing it through
     * RequestQueue.cancelAll. It must be set before the request is queued.
     */
    public void dispatch(Object o) {
        setTag(o);
        sendRequest();
    }

    private void sendRequest() {
        // Method 0 is Volley's GET. Only the log label depends on it; the request itself is sent
        // by the queue.
        Logger2.print(method == 0 ? "get url" : "post url", RequestSpec.appendCommonParams(method, url));
        NetworkManager.getInstance().getRequestQueue().add(this);
    }

    public boolean getShowErrorToast() {
        return showErrorToast;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

}
