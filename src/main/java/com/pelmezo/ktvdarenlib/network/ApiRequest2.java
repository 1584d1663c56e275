package com.pelmezo.ktvdarenlib.network;

import com.json.parser.JsonType;
import com.json.parser.JsonUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.NetworkManager.CacheMode;
import com.pelmezo.ktvdarenlib.util.CacheFileWriter;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Map;

public abstract class ApiRequest2<T extends CodeHolder> extends com.android.volley.n<T> {

    private final String tag = ApiRequest2.class.getSimpleName();

    private int method;
    private String url;
    private Map<String, String> headers;
    private JsonType<T> parser;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    private boolean showErrorToast = true;

    private String sessionId = NetworkManager.getInstance().getSessionId();

    public ApiRequest2(CacheMode cacheMode, int method, String url, Map<String, String> headers, JsonType<T> parser) {
        super(method, RequestSpec.appendCommonParams(method, url), null);
        this.method = method;
        this.cacheMode = cacheMode;
        this.url = url;
        this.headers = RequestSpec.withCommonParams(method, headers);
        this.parser = parser;
        Logger2.log(tag, "url = " + url);
    }

    public ApiRequest2(CacheMode cacheMode, RequestSpec task, JsonType<T> parser) {
        this(cacheMode, task.getMethod(), task.getUrl(), task.getParams(), parser);
    }

    public ApiRequest2(CacheMode cacheMode, RequestSpec task) {
        this(cacheMode, task.getMethod(), task.getUrl(), task.getParams(), task.getParser());
    }

    public ApiRequest2(RequestSpec task) {
        this(CacheMode.NO_CACHE, task.getMethod(), task.getUrl(), task.getParams(), task.getParser());
        setShowErrorToast(false);
    }

    @Override
    protected com.android.volley.r<T> a(com.android.volley.k response) {
        try {
            String body = new String(response.b, com.android.volley.toolbox.l.a(response.c));
            T object = JsonUtil.parse(body, parser);
            switch (cacheMode) {
            case OVERRIDE:
                CacheFileWriter.writeRecord(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(url), response.b,
                        0);
                break;
            case APPEND:
                CacheFileWriter.writeRecord(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(url), response.b,
                        1);
                break;
            default:
                break;
            }
            return com.android.volley.r.a(object, com.android.volley.toolbox.l.a(response));
        } catch (Exception e) {
            return com.android.volley.r.a(new com.android.volley.m(e));
        }
    }

    @Override
    protected final Map<String, String> n() throws com.android.volley.a_2 {
        return headers;
    }

    @Override
    public void b(com.android.volley.w error) {
        if (getShowErrorToast()) {
            ToastUtils.showShort(AppContextHolder.appContext, "数据请求失败");
        }
        handleError(error, false);
    }

    @Override
    protected void b(T response) {
        if (response != null) {
            switch (response.getCode()) {
            case 2:// SessionId expired
                if (sessionId != null && sessionId.equals(NetworkManager.getInstance().getSessionId())) {
                    AccountManager.getInstance().expireSession(AppContextHolder.appContext);
                }
                handleError(new com.android.volley.w("登录信息过期"), true);
                break;
            default:
                handleSuccess(response);
                break;
            }
        } else {
            if (getShowErrorToast()) {
                ToastUtils.showShort(AppContextHolder.appContext, "数据为空");
            }
            handleError(new com.android.volley.w("数据为空"), false);
        }
    }

    public abstract void handleSuccess(T response);

    public abstract void handleError(com.android.volley.w error, boolean isSessionError);

    public void dispatch(Object o) {
        a(o);
        sendRequest();
    }

    private void sendRequest() {
        Logger2.print(method == 0 ? "get url" : "post url", RequestSpec.appendCommonParams(method, url));
        NetworkManager.getInstance().getRequestQueue().a(this);
    }

    public boolean getShowErrorToast() {
        return showErrorToast;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

}
